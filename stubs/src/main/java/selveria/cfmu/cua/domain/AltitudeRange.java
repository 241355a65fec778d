/*
 * Stand-in for the CUA client library (not available here): a range of altitudes.
 */
package selveria.cfmu.cua.domain;

/**
 * A flight level band from a minimum to a maximum altitude.
 */
public class AltitudeRange {

    private Altitude min;
    private Altitude max;

    public Altitude getMin() {
        return min;
    }

    public void setMin(Altitude min) {
        this.min = min;
    }

    public Altitude getMax() {
        return max;
    }

    public void setMax(Altitude max) {
        this.max = max;
    }
}
