package selveria.cfmu.chmi.ciam.model;

/**
 * The days of the week a repetitive statement applies on.
 */
public enum RepetitiveDay {
    MONDAY("MON"),
    TUESDAY("TUE"),
    WEDNESDAY("WED"),
    THURSDAY("THU"),
    FRIDAY("FRI"),
    SATURDAY("SAT"),
    SUNDAY("SUN"),
    ALLDAYS("MON-SUN");

    private final String code;

    RepetitiveDay(String code) {
        this.code = code;
    }

    /**
     * @return the day code used in time patterns, e.g. "MON", or "MON-SUN" for every day
     */
    public String getCode() {
        return code;
    }
}
