package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;

import java.util.List;

/**
 * Result of an AUP/UUP query: the plans found, what may be done with them, and the AMCs whose AUP is missing.
 */
public class AupQueryResult implements CiamResult {

    private final List<AupHeader> aups;
    private final boolean canSendToAme;
    private final boolean canPublishUups;
    private final List<UnitHeader> missingAups;

    public AupQueryResult(List<AupHeader> aups, boolean canSendToAme, boolean canPublishUups,
                          List<UnitHeader> missingAups) {
        this.aups = aups;
        this.canSendToAme = canSendToAme;
        this.canPublishUups = canPublishUups;
        this.missingAups = missingAups;
    }

    public List<AupHeader> getAups() {
        return aups;
    }

    public boolean canSendToAme() {
        return canSendToAme;
    }

    public boolean canPublishUups() {
        return canPublishUups;
    }

    /**
     * @return the AMCs that have no AUP in the result (filled only when the AUPs can be sent to AME)
     */
    public List<UnitHeader> getMissingAups() {
        return missingAups;
    }
}
