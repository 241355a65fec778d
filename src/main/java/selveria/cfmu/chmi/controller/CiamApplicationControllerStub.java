package selveria.cfmu.chmi.controller;

import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.UsageContext;

/**
 * The CIAM (FUA) application: started once, it keeps what the user may do in CIAM.
 */
public interface CiamApplicationControllerStub extends ControllerStub {

    /** Keeps the user's CIAM rights, computed from the profile. */
    void setAccessManager(UsageContext context, CiamAccessManager accessManager);

    /** Reports how the start of the application ended (SUCCESS when the user has CIAM access). */
    void notifyStartProcedureStatus(ProcedureStatus status);
}
