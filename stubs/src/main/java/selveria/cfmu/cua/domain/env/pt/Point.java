/*
 * Stand-in for the CUA client library (not available here): a significant point.
 */
package selveria.cfmu.cua.domain.env.pt;

/**
 * A significant point with its states over time.
 */
public class Point {

    private PointState[] states;

    public PointState[] getStates() {
        return states;
    }

    public void setStates(PointState[] states) {
        this.states = states;
    }
}
