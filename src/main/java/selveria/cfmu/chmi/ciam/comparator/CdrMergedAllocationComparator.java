/*
 * Orders merged CDR allocations only by their merge results, using the CdrAllocationComparator key
 * chain, with null entries first.
 */
package selveria.cfmu.chmi.ciam.comparator;

import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;

import java.util.Comparator;

/**
 * Orders merged CDR allocations as their merge results (see CdrAllocationComparator).
 */
public class CdrMergedAllocationComparator implements Comparator<ChmiMergedCdrAllocation> {

    private static final CdrAllocationComparator CDRS = new CdrAllocationComparator();

    @Override
    public int compare(ChmiMergedCdrAllocation m1, ChmiMergedCdrAllocation m2) {
        if (m1 == null || m2 == null) {
            return m1 == m2 ? 0 : (m1 == null ? -1 : 1);
        }
        // Contributors are ignored, so two merges with equal results compare as 0; a sorted set
        // using this comparator would keep only one of them.
        return CDRS.compare(m1.getMergeResult(), m2.getMergeResult());
    }
}
