/*
 * Edits an existing repetitive CDR allocation in place. The editor is opened with the true flag,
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
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;

public class RepEditRepCdrTask extends AbstractTask<RepEditionControllerStub> {

    private final RepetitiveContainer container;
    private final RepetitiveCdrAllocation cdr;
    private final CiamEditionControllerStub manager;

    public RepEditRepCdrTask(UsageContext context, RepetitiveContainer container,
                                    RepetitiveCdrAllocation cdr, CiamEditionControllerStub manager) {
        super(context, "Edit Repetitive CDR");
        this.container = container;
        this.cdr = cdr;
        this.manager = manager;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // A null return from the editor means the user cancelled, and the container is left
        // untouched.
        RepetitiveCdrAllocation edited = manager.editRepetitiveCdr(cdr, true);
        if (edited != null) {
            // The original reference is passed along with the edited result, so the change is
            // recorded against the existing entry instead of adding a new one.
            container.markRepetitiveAsChanged(cdr, edited);
            getResponsibleController().editionPerformed();
        } else {
            displayMessage(getName() + " cancelled");
            setStatusCancelled(null);
        }
    }
}
