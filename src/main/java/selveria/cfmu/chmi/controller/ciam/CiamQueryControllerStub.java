package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.model.CiamResult;
import selveria.cfmu.chmi.controller.ControllerStub;

import java.util.Set;

/**
 * A CIAM query screen that offers the known AMCs and FMPs.
 *
 * @param <R> the kind of result the screen shows
 */
public interface CiamQueryControllerStub<R extends CiamResult> extends ControllerStub {

    /** Shows the known AMCs, sorted by business id. */
    void updateKnownAmcList(Set<UnitHeader> amcs);

    /** Shows the known FMPs, sorted by business id. */
    void updateKnownFmpList(Set<UnitHeader> fmps);
}
