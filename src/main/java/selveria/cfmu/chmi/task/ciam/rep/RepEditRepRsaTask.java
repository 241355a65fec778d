/*
 * Edits an existing repetitive RSA allocation in place. The editor is opened with the true flag,
 * unlike the add and duplicate tasks. A non-null result is recorded in the container as a change
 * to the original and the controller is notified. A null result is reported and marks the task
 * cancelled.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;

public class RepEditRepRsaTask extends AbstractTask<RepEditionControllerStub> {

    private final RepetitiveContainer container;
    private final RepetitiveRsaAllocation rsa;
    private final CiamEditionControllerStub manager;

    public RepEditRepRsaTask(UsageContext context, RepetitiveContainer container, RepetitiveRsaAllocation rsa,
                                 CiamEditionControllerStub manager) {
        super(context, "Edit Repetitive RSA");
        this.container = container;
        this.rsa = rsa;
        this.manager = manager;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // A null return from the editor means the user cancelled, and the container is left
        // untouched.
        RepetitiveRsaAllocation edited = manager.editRepetitiveRsa(rsa, true);
        if (edited != null) {
            // The original reference is passed along with the edited result, so the change is
            // recorded against the existing entry instead of adding a new one.
            container.markRepetitiveAsChanged(rsa, edited);
            getResponsibleController().editionPerformed();
        } else {
            displayMessage(getName() + " cancelled");
            setStatusCancelled(null);
        }
    }
}
