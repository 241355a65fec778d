package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.cua.domain.ciam.AllocationPeriod;
import selveria.cfmu.cua.domain.ciam.RsaAllocationInfo;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;
import selveria.cfmu.cua.domain.env.AupCategory;

/**
 * One line of the Airspace Status Monitor: either a unit, or an RSA of that unit with its availabilities
 * and allocations; with the AUP/UUPs of the AMC concerned.
 */
public class AirspaceStatusMonitor {

    private final EnvObjectHeader entity;
    private final UnitHeader unit;
    private final AupCategory category;
    private final AllocationPeriod[] availabilities;
    private final AllocationPeriod[] allocations;
    private final AupHeader[] aups;

    /**
     * A unit line.
     */
    public AirspaceStatusMonitor(UnitRsaAllocationInfo unitAllocation, AupHeader[] aups) {
        this.entity = unitAllocation.getUnit();
        this.unit = unitAllocation.getUnit();
        this.category = null;
        this.availabilities = new AllocationPeriod[0];
        this.allocations = new AllocationPeriod[0];
        this.aups = aups;
    }

    /**
     * An RSA line under the given unit.
     */
    public AirspaceStatusMonitor(RsaAllocationInfo rsaAllocation, UnitHeader unit, AupHeader[] aups) {
        this.entity = rsaAllocation.getRsa();
        this.unit = unit;
        this.category = rsaAllocation.getCategory();
        this.availabilities = rsaAllocation.getAvailabilities() != null ? rsaAllocation.getAvailabilities()
                                                                        : new AllocationPeriod[0];
        this.allocations = rsaAllocation.getAllocations() != null ? rsaAllocation.getAllocations()
                                                                  : new AllocationPeriod[0];
        this.aups = aups;
    }

    /**
     * @return the unit (a UnitHeader) or the RSA (an AirspaceHeader) of this line
     */
    public EnvObjectHeader getEntity() {
        return entity;
    }

    /**
     * @return the unit of this line, or the unit the RSA is listed under
     */
    public UnitHeader getUnit() {
        return unit;
    }

    /**
     * @return the AUP category of the RSA, null on a unit line
     */
    public AupCategory getCategory() {
        return category;
    }

    public AllocationPeriod[] getAvailabilities() {
        return availabilities;
    }

    public AllocationPeriod[] getAllocations() {
        return allocations;
    }

    public AupHeader[] getAups() {
        return aups;
    }
}
