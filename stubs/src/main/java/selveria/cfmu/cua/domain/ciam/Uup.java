/*
 * Stand-in for the CUA client library (not available here): FUA domain, the Updated Airspace Use Plan.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.fua.AupHeader;

/**
 * An Updated Airspace Use Plan (UUP): a same-day update of an AUP or of an earlier UUP.
 */
public class Uup extends AbstractAup {

    private AupHeader originatingAup;

    /**
     * @return the use plan (AUP or UUP) this UUP was created from.
     */
    public AupHeader getOriginatingAup() {
        return originatingAup;
    }

    public void setOriginatingAup(AupHeader originatingAup) {
        this.originatingAup = originatingAup;
    }
}
