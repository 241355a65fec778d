/*
 * Orders repetitive CDR allocations by their underlying CDR allocations, using the
 * CdrAllocationComparator key chain, with null entries first.
 */
package selveria.cfmu.chmi.ciam.comparator;

import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;

import java.util.Comparator;

/**
 * Orders repetitive CDR allocations as their CDR allocations (see CdrAllocationComparator).
 */
public class RepetitiveCdrAllocationComparator implements Comparator<RepetitiveCdrAllocation> {

    private static final CdrAllocationComparator CDRS = new CdrAllocationComparator();

    @Override
    public int compare(RepetitiveCdrAllocation r1, RepetitiveCdrAllocation r2) {
        if (r1 == null || r2 == null) {
            return r1 == r2 ? 0 : (r1 == null ? -1 : 1);
        }
        // Only the wrapped allocation is compared, so repetitive entries wrapping equal CDR
        // allocations compare as 0 whatever their other fields.
        return CDRS.compare(r1.getCdrAllocation(), r2.getCdrAllocation());
    }
}
