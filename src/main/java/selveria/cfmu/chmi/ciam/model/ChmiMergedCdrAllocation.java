package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.List;

/**
 * A CDR allocation resulting from merging CDR allocations, with the allocations that contributed to it.
 */
public class ChmiMergedCdrAllocation {

    private final CdrAllocation mergeResult;
    private final List<CdrAllocation> contributors;

    public ChmiMergedCdrAllocation(CdrAllocation mergeResult, List<CdrAllocation> contributors) {
        this.mergeResult = mergeResult;
        this.contributors = contributors;
    }

    public CdrAllocation getMergeResult() {
        return mergeResult;
    }

    public List<CdrAllocation> getContributors() {
        return contributors;
    }
}
