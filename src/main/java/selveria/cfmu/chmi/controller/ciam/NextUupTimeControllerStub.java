package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.model.IProcedureStatusListener;
import selveria.cfmu.cua.domain.DateTime;

import java.util.List;

/**
 * The screen that shows and sets the next UUP times.
 */
public interface NextUupTimeControllerStub extends ControllerStub {

    /** Shows the current next UUP start times. */
    void setCurrentNextUupTimes(List<DateTime> times);

    /** Gets ready to close; the listener hears how the closing procedure ended. */
    void prepareShutdown(IProcedureStatusListener listener);

    /** Closes the screen. */
    void shutdown();
}
