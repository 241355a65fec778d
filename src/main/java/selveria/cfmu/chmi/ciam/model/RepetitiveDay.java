package selveria.cfmu.chmi.ciam.model;

/**
 * The days of the week a repetitive statement applies on.
 */
public enum RepetitiveDay {
    ALLDAYS("MON-SUN");

    private final String code;

    RepetitiveDay(String code) {
        this.code = code;
    }

    /**
     * @return the day code used in time patterns: "MON-SUN" for every day
     */
    public String getCode() {
        return code;
    }
}
