/*
 * Stand-in for the CUA client library (not available here): FUA domain, criteria of a repetitive allocation query.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.cua.domain.Period;

/**
 * What to look for when querying repetitive allocations: the owning AMC and a period.
 */
public class RepAllocQueryParameters {

    private UnitHeader amcId;
    private Period referencePeriod;

    public UnitHeader getAmcId() {
        return amcId;
    }

    public void setAmcId(UnitHeader amcId) {
        this.amcId = amcId;
    }

    public Period getReferencePeriod() {
        return referencePeriod;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }
}
