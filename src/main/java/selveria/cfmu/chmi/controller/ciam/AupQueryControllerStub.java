package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.ciam.model.AupQueryResult;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.DateTime;

/**
 * The AUP/UUP query screen.
 */
public interface AupQueryControllerStub extends ControllerStub {

    /** Shows the query result, computed at the given reply time. */
    void queryCompleted(AupQueryResult result, DateTime replyTime);
}
