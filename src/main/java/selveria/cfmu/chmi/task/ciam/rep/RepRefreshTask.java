/*
 * Reloads the repetitives of one AMC after an informational yes/no prompt. On OK it fetches a
 * fresh container over an unlimited period through CiamQueryTaskHelper and hands it to the
 * controller for display. The displayed container is replaced, so edits not yet saved are dropped.
 * The task ends as a success whatever the answer.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;

public class RepRefreshTask extends AbstractTask<RepEditionControllerStub> {

    /**
     * The AMC whose repetitives are fetched again; it is fixed when the task is built.
     */
    private final UnitHeader amc;

    public RepRefreshTask(UsageContext context, UnitHeader amc) {
        super(context, "Refresh Repetitives");
        this.amc = amc;
    }

    @Override
    protected void doExecute() throws ServiceException {
        PromptChoices prompt = getResponsibleController().notifyMessage(
            MessageLevel.INFO,
            getName(),
            null,
            "Are you sure you want to refresh the screen? " +
            "(Unsaved changes will be lost)", PromptOptions.YES_NO);

        if (prompt.equals(PromptChoices.OK)) {
            // A new container is built rather than the current one being updated, which is why
            // unsaved changes are lost.
            RepetitiveContainer newContainer = CiamQueryTaskHelper.retrieveRepetitives(
                                            getContext(), amc, CiamUtil.getUnlimitedPeriod());
            getResponsibleController().displayRepetitives(newContainer, false);
        }

        // Also reached when the user declines, so a declined refresh counts as a success rather
        // than a cancellation.
        setStatusFinishedSuccess(null);
    }
}
