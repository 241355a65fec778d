/*
 * Stand-in for the CUA client library (not available here): an air route.
 */
package selveria.cfmu.cua.domain.env.rt;

/**
 * An air route (ATS route) with its en-route states over time.
 */
public class AirRoute extends Route {

    private EnRouteState[] states;

    public EnRouteState[] getStates() {
        return states;
    }

    public void setStates(EnRouteState[] states) {
        this.states = states;
    }
}
