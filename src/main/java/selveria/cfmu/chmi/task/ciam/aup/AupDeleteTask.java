/*
 * Deletes an AUP or UUP after the user confirms it: doExecute first requires a current data
 * release, then asks a yes/no question, and on OK builds a header from the wrapped AUP and asks
 * the remote service to remove it for the stored AMC. A failed removal shows an error and finishes
 * the task in error, a successful one shuts down the edition controller, and any other answer
 * cancels the task. The word "AUP" or "UUP" in every label is chosen by testing whether the
 * wrapped object is an Aup.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.BooleanStatus;

/**
 * Delete selected AUP
 */

public class AupDeleteTask extends AbstractTask<AupEditionControllerStub> {

    /** Target AMC */
    private final UnitHeader amc;

    /** AUP to be removed */
    private final EditableAup editableAup;

    /**
     * Constructor
     * 
     * @param inContext
     *            context
     * @param inAmc
     *            target AMC
     * @param inEditableAup
     *            editable AUP to be deleted
     * @param inAupGroup
     *            aupgroup of the AUP (unused)
     */
    public AupDeleteTask(final UsageContext inContext,
                         final UnitHeader inAmc,
                         final EditableAup inEditableAup,
                         final AupGroup inAupGroup) {

        // The task name becomes "Delete AUP" for an Aup and "Delete UUP" for any other
        // AbstractAup; the same instanceof test picks the word in the prompt and error text below.
        super(inContext, "Delete " + (inEditableAup.getAup() instanceof Aup ? "AUP" : "UUP"));
        this.amc = inAmc;
        this.editableAup = inEditableAup;
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

    @Override
    protected void doExecute() throws ServiceException {

        // If no Data release available throw exception
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            // This check runs before the prompt, so without a data release the user is never asked
            // anything.
            throw new ServiceException("No Data Release Available");
        }

        final PromptChoices choice = this.displayWarning(this.getName(),
                                                         "Are you sure you want to delete this "
                                                                 + ((this.editableAup.getAup() instanceof Aup) ? "AUP" : "UUP")
                                                                 + "?",
                                                         "",
                                                         PromptOptions.YES_NO);

        if (choice == PromptChoices.OK) {

            // The header sent to the service is derived by CiamUtil from the AUP inside the
            // editable wrapper, not from the wrapper itself.
            final BooleanStatus status = CuaServiceProvider.remove(this.getContextualString(),
                                                                   ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                                   this.amc,
                                                                   CiamUtil.createAupHeader(this.editableAup.getAup()));

            // A false status leaves the edition view open and ends the task in error; only a true
            // status reaches the shutdown call.
            if (!status.getStatus()) {
                this.displayError("Error", "Unable to delete " + ((this.editableAup.getAup() instanceof Aup) ? "AUP" : "UUP"), "");
                this.setStatusFinishedError(null);
            } else {
                // Delete is ok, close the aup edition view
                this.getResponsibleController().shutdown();
            }
        } else {
            // Any choice other than OK cancels the task without contacting the service.
            this.setStatusCancelled(null);
        }
    }
}
