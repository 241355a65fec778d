/*
 * Stand-in for the CUA client library (not available here): FUA domain, a repetitive RSA allocation.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * A repetitive allocation of an RSA.
 */
public class RepetitiveRsaAllocation extends RepetitiveStatement {

    private RsaAllocation rsaAllocation;

    public RsaAllocation getRsaAllocation() {
        return rsaAllocation;
    }

    public void setRsaAllocation(RsaAllocation rsaAllocation) {
        this.rsaAllocation = rsaAllocation;
    }
}
