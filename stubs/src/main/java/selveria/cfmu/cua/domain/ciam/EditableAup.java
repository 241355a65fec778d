/*
 * Stand-in for the CUA client library (not available here): FUA domain, a use plan as opened for edition.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * A use plan as retrieved for edition, together with the RSA availabilities (what the AMC may
 * allocate) in its period.
 */
public class EditableAup {

    private AbstractAup aup;
    private RsaAllocation[] availabilities = new RsaAllocation[0];

    public AbstractAup getAup() {
        return aup;
    }

    public void setAup(AbstractAup aup) {
        this.aup = aup;
    }

    public RsaAllocation[] getAvailabilities() {
        return availabilities;
    }

    public void setAvailabilities(RsaAllocation[] availabilities) {
        this.availabilities = availabilities;
    }
}
