/*
 * Stand-in for the CUA client library (not available here): FUA domain, one result of merging CDR statements.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * A CDR statement the server obtained by merging CDR statements, with the indexes
 * ({@link AupStatement#getIndex()}) of the statements that contributed to it.
 */
public class MergedCdrAllocation {

    private CdrAllocation result;
    private int[] contributorIds = new int[0];

    public CdrAllocation getResult() {
        return result;
    }

    public void setResult(CdrAllocation result) {
        this.result = result;
    }

    public int[] getContributorIds() {
        return contributorIds;
    }

    public void setContributorIds(int[] contributorIds) {
        this.contributorIds = contributorIds;
    }
}
