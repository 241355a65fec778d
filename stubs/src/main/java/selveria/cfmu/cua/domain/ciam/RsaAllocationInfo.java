/*
 * Stand-in for the CUA client library (not available here): FUA domain, the status of one RSA for the airspace status monitor.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.cua.domain.env.AupCategory;

/**
 * One RSA as the airspace status monitor shows it: its lead AMC, its category, and the periods
 * in which it is available and allocated.
 */
public class RsaAllocationInfo {

    private AirspaceHeader rsa;
    private UnitHeader leadAmc;
    private AupCategory category;
    private AllocationPeriod[] availabilities = new AllocationPeriod[0];
    private AllocationPeriod[] allocations = new AllocationPeriod[0];

    public AirspaceHeader getRsa() {
        return rsa;
    }

    public void setRsa(AirspaceHeader rsa) {
        this.rsa = rsa;
    }

    public UnitHeader getLeadAmc() {
        return leadAmc;
    }

    public void setLeadAmc(UnitHeader leadAmc) {
        this.leadAmc = leadAmc;
    }

    public AupCategory getCategory() {
        return category;
    }

    public void setCategory(AupCategory category) {
        this.category = category;
    }

    public AllocationPeriod[] getAvailabilities() {
        return availabilities;
    }

    public void setAvailabilities(AllocationPeriod[] availabilities) {
        this.availabilities = availabilities;
    }

    public AllocationPeriod[] getAllocations() {
        return allocations;
    }

    public void setAllocations(AllocationPeriod[] allocations) {
        this.allocations = allocations;
    }
}
