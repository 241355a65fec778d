/*
 * Removes a set of repetitive RSA allocations from a container once the user confirms a yes/no
 * warning. On confirmation each allocation is deleted in turn and the controller is notified once;
 * any other answer marks the task cancelled.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;

public class RepDeleteRepRsasTask extends AbstractTask<RepEditionControllerStub> {

    private final RepetitiveContainer container;
    /**
     * The allocations to delete, kept exactly as they were passed in; an empty array still prompts
     * and then notifies the controller.
     */
    private final RepetitiveRsaAllocation[] rsas;

    public RepDeleteRepRsasTask(UsageContext context, RepetitiveContainer container,
                                  RepetitiveRsaAllocation[] rsas) {
        super(context, "Delete Repetitive RSA");
        this.container = container;
        this.rsas = rsas;
    }

    @Override
    protected void doExecute() throws ServiceException {
        PromptChoices choice = displayWarning("Delete Repetitive RSAs", "",
                                    "Are you sure you want to delete these RSAs?",
                                    PromptOptions.YES_NO);
        // Only PromptChoices.OK goes ahead; every other returned choice leads to cancellation.
        if (choice == PromptChoices.OK) {
            for (RepetitiveRsaAllocation rsa : rsas) {
                container.deleteRepetitive(rsa);
            }
            // Called once after the whole batch, so the view refreshes a single time.
            getResponsibleController().editionPerformed();
        } else {
            setStatusCancelled(null);
        }
    }
}
