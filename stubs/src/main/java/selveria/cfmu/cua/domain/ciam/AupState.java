/*
 * Stand-in for the CUA client library (not available here): FUA domain, one AIRAC sub-period of a use plan.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.cua.domain.Period;

/**
 * The part of a use plan lying in one AIRAC cycle: the AMC as known in that cycle, the period,
 * and the RSA and CDR statements of that period.
 */
public class AupState {

    private UnitHeader amcId;
    private Period period;
    private String aupGroupId;
    private RsaAllocation[] rsas = new RsaAllocation[0];
    private RsaAllocation[] implicitRsas = new RsaAllocation[0];
    private CdrAllocation[] implicitCdrs = new CdrAllocation[0];
    private CdrAllocation[] manualCdrs = new CdrAllocation[0];
    private CdrAllocation[] mergedCdrs = new CdrAllocation[0];

    public UnitHeader getAmcId() {
        return amcId;
    }

    public void setAmcId(UnitHeader amcId) {
        this.amcId = amcId;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getAupGroupId() {
        return aupGroupId;
    }

    public void setAupGroupId(String aupGroupId) {
        this.aupGroupId = aupGroupId;
    }

    /**
     * @return the RSAs allocated by this use plan.
     */
    public RsaAllocation[] getRsas() {
        return rsas;
    }

    public void setRsas(RsaAllocation[] rsas) {
        this.rsas = rsas;
    }

    /**
     * @return the RSAs allocated implicitly (by other AMCs' plans) in this period.
     */
    public RsaAllocation[] getImplicitRsas() {
        return implicitRsas;
    }

    public void setImplicitRsas(RsaAllocation[] implicitRsas) {
        this.implicitRsas = implicitRsas;
    }

    /**
     * @return the CDR statements linked to RSAs (obtained by expanding RSAs).
     */
    public CdrAllocation[] getImplicitCdrs() {
        return implicitCdrs;
    }

    public void setImplicitCdrs(CdrAllocation[] implicitCdrs) {
        this.implicitCdrs = implicitCdrs;
    }

    /**
     * @return the CDR statements entered by hand, linked to no RSA.
     */
    public CdrAllocation[] getManualCdrs() {
        return manualCdrs;
    }

    public void setManualCdrs(CdrAllocation[] manualCdrs) {
        this.manualCdrs = manualCdrs;
    }

    /**
     * @return the CDR statements after the server merged them (what FMPs see).
     */
    public CdrAllocation[] getMergedCdrs() {
        return mergedCdrs;
    }

    public void setMergedCdrs(CdrAllocation[] mergedCdrs) {
        this.mergedCdrs = mergedCdrs;
    }
}
