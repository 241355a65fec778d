package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.ciam.EditableAup;

import java.util.List;

/**
 * The AUP creation screen.
 */
public interface AupCreationControllerStub extends ControllerStub {

    /**
     * Asks the user to pick one of the options.
     *
     * @return the index of the chosen option
     */
    int promptUser(String title, String message, List<String> options);

    /** Opens an existing AUP for edition instead of creating one. */
    void editExistingAup(EditableAup aup);

    /** Reports the created AUP. */
    void aupCreated(EditableAup aup, boolean readOnly);
}
