/*
 * Stand-in for the CUA client library (not available here): FUA domain, the AMC as known in one AIRAC period.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.cua.domain.Period;

/**
 * The header of an AMC valid in one period (an AIRAC cycle, or the part of it a request covers).
 */
public class AmcIdByAiracPeriod {

    private UnitHeader amc;
    private Period applicability;

    public UnitHeader getAmc() {
        return amc;
    }

    public void setAmc(UnitHeader amc) {
        this.amc = amc;
    }

    public Period getApplicability() {
        return applicability;
    }

    public void setApplicability(Period applicability) {
        this.applicability = applicability;
    }
}
