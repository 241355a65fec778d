/*
 * Stand-in for the CUA client library (not available here): FUA domain, the RSAs of one unit for the airspace status monitor.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;

/**
 * A unit (AMC or FMP) and the RSAs it is concerned with.
 */
public class UnitRsaAllocationInfo {

    private UnitHeader unit;
    private RsaAllocationInfo[] rsaAllocations = new RsaAllocationInfo[0];

    public UnitHeader getUnit() {
        return unit;
    }

    public void setUnit(UnitHeader unit) {
        this.unit = unit;
    }

    public RsaAllocationInfo[] getRsaAllocations() {
        return rsaAllocations;
    }

    public void setRsaAllocations(RsaAllocationInfo[] rsaAllocations) {
        this.rsaAllocations = rsaAllocations;
    }
}
