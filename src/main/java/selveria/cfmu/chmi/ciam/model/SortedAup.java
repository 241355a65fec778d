package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.comparator.RepetitiveRsaAllocationComparator;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An AUP/UUP seen for export: its RSA allocations and CDR allocations (linked and manual) of all states, sorted.
 */
public class SortedAup {

    private final AbstractAup aup;

    public SortedAup(AbstractAup aup) {
        this.aup = aup;
    }

    public Period getValidity() {
        return aup.getValidity();
    }

    /**
     * @return the AMC of the first state
     */
    public UnitHeader getAmcId() {
        return aup.getStates()[0].getAmcId();
    }

    public String getRemark() {
        return aup.getRemark();
    }

    /**
     * @return the RSA allocations of all states by RSA business id, start, end, flight levels
     */
    public Set<RsaAllocation> getRsaAllocations() {
        List<RsaAllocation> rsas = CiamUtil.getAllRsas(aup);
        rsas.sort(RepetitiveRsaAllocationComparator::compareRsas);
        return new LinkedHashSet<RsaAllocation>(rsas);
    }

    /**
     * @return the linked and manual CDR allocations of all states, in CdrAllocationComparator order
     */
    public Set<CdrAllocation> getCdrAllocations() {
        return new LinkedHashSet<CdrAllocation>(CiamUtil.getAllCdrs(aup));
    }
}
