package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;

/**
 * The route selection screen.
 */
public interface RouteSelectionControllerStub extends ControllerStub {

    /** Shows the AMC's manageable routes, retrieved at the given time. */
    void setManageableRoutes(ManageableRoutes routes, DateTime lastUpdate);
}
