/*
 * Duplicates a repetitive RSA allocation by opening the editor on it with the same false flag that
 * the add tasks use. Whatever the editor returns is added to the container as a new entry. The
 * container receives no call about the source allocation, and a null result from the editor is
 * reported and marks the task cancelled.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;

public class RepDuplicateRepRsaTask extends AbstractTask<RepEditionControllerStub> {

    private final RepetitiveContainer container;
    private final RepetitiveRsaAllocation rsa;
    private final CiamEditionControllerStub manager;

    public RepDuplicateRepRsaTask(UsageContext context, RepetitiveContainer container, RepetitiveRsaAllocation rsa,
                                 CiamEditionControllerStub manager) {
        super(context, "Duplicate Repetitive RSA");
        this.container = container;
        this.rsa = rsa;
        this.manager = manager;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // The add tasks pass false here too, while the edit task passes true for an existing
        // entry.
        RepetitiveRsaAllocation toAdd = manager.editRepetitiveRsa(rsa, false);
        if (toAdd == null) {
            displayMessage(getName() + " cancelled");
            setStatusCancelled(null);
        } else {
            // Added as a new repetitive rather than marked as a change, so the source entry stays
            // in the container alongside the copy.
            container.addNewRepetitive(toAdd);
            getResponsibleController().editionPerformed();
        }
    }
}
