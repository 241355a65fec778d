/*
 * Stand-in for the CUA client library (not available here): FUA domain, a time slice and level band of an RSA.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.Period;

/**
 * A period and flight level band in which an RSA is available or allocated.
 */
public class AllocationPeriod {

    private Period period;
    private AltitudeRange flRange;

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public AltitudeRange getFlRange() {
        return flRange;
    }

    public void setFlRange(AltitudeRange flRange) {
        this.flRange = flRange;
    }
}
