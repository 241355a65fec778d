package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.model.IProcedureStatusListener;
import selveria.cfmu.cua.domain.DateTime;

import java.util.List;

/**
 * The screen that publishes the UUPs of the working UUP time.
 */
public interface PublishUupTimeControllerStub extends ControllerStub {

    /** Shows the UUPs starting at the given time (null when no next UUP time). */
    void setVisibleUups(DateTime startTime, List<AupHeader> uups);

    /** Gets ready to close; the listener hears how the closing procedure ended. */
    void prepareShutdown(IProcedureStatusListener listener);

    /** Closes the screen. */
    void shutdown();
}
