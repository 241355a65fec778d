/*
 * Stand-in for the CUA client library (not available here): a state of a significant point.
 */
package selveria.cfmu.cua.domain.env.pt;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.cua.domain.Period;

/**
 * State of a point over a period: the national airspaces (NAS) it lies in.
 */
public class PointState {

    private Period period;
    private AirspaceHeader[] nas;

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public AirspaceHeader[] getNas() {
        return nas;
    }

    public void setNas(AirspaceHeader[] nas) {
        this.nas = nas;
    }
}
