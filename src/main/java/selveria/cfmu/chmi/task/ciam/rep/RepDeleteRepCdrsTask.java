/*
 * Removes a set of repetitive CDR allocations from a container once the user confirms a yes/no
 * warning. On confirmation each given allocation is deleted in turn and the controller is notified
 * once; any other answer marks the task cancelled.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;

public class RepDeleteRepCdrsTask extends AbstractTask<RepEditionControllerStub> {

    private final RepetitiveContainer container;
    /**
     * The allocations to delete, kept exactly as they were passed in; an empty array still prompts
     * and then notifies the controller.
     */
    private final RepetitiveCdrAllocation[] cdrs;

    public RepDeleteRepCdrsTask(UsageContext context, RepetitiveContainer container, RepetitiveCdrAllocation[] cdrs) {
        super(context, "Delete Repetitive CDR");
        this.container = container;
        this.cdrs = cdrs;
    }

    @Override
    protected void doExecute() throws ServiceException {
        PromptChoices choice = displayWarning("Delete Repetitive CDRs", "",
                                    "Are you sure you want to delete these CDRs?",
                                    PromptOptions.YES_NO);
        // Only PromptChoices.OK goes ahead; every other returned choice leads to cancellation.
        if (choice == PromptChoices.OK) {
            for (RepetitiveCdrAllocation cdr : cdrs) {
                container.deleteRepetitive(cdr);
            }
            // Called once after the whole batch rather than once per deleted allocation.
            getResponsibleController().editionPerformed();
        } else {
            setStatusCancelled(null);
        }
    }
}
