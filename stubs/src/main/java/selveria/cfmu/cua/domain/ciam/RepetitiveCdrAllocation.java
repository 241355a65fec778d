/*
 * Stand-in for the CUA client library (not available here): FUA domain, a repetitive CDR allocation.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * A repetitive allocation of a CDR portion.
 */
public class RepetitiveCdrAllocation extends RepetitiveStatement {

    private CdrAllocation cdrAllocation;

    public CdrAllocation getCdrAllocation() {
        return cdrAllocation;
    }

    public void setCdrAllocation(CdrAllocation cdrAllocation) {
        this.cdrAllocation = cdrAllocation;
    }
}
