/*
 * Stand-in for the CUA client library (not available here): a state of an air route.
 */
package selveria.cfmu.cua.domain.env.rt;

import selveria.cfmu.cua.domain.Period;

/**
 * State of an air route over a period: its complete track of points.
 */
public class EnRouteState {

    private Period period;
    private RoutePointRef[] completeTrack;

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public RoutePointRef[] getCompleteTrack() {
        return completeTrack;
    }

    public void setCompleteTrack(RoutePointRef[] completeTrack) {
        this.completeTrack = completeTrack;
    }
}
