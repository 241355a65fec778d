/*
 * Stand-in for the CUA client library (not available here): an altitude.
 */
package selveria.cfmu.cua.domain;

/**
 * An altitude as a flight level.
 */
public class Altitude {

    private int value;

    public Altitude() {
    }

    public Altitude(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
