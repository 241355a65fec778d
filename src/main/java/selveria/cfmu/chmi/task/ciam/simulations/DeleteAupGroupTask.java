/*
 * Deletes one AUP or UUP group for a MILO user after the user confirms. The group type picks both
 * the wording and the service: BASELINE means AUP, any other type means UUP. Errors in the
 * returned report become a ServiceException listing every message. On success the edition
 * controller refreshes the group list, and any answer other than OK marks the task as cancelled.
 */
package selveria.cfmu.chmi.task.ciam.simulations;

import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.simulations.AupGroupQueryControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

/**
 * <code>DeleteAupGroupTask</code> implements the background
 * task that allows the deletion of an <code>AupGroup</code>.
 * 
 *  
 */

public class DeleteAupGroupTask extends AbstractTask<AupGroupQueryControllerStub> {

    private final CiamEditionControllerStub ciamEditionControllerManager;
    private final CiamAccessManager accessManager;
    /**
     * Group to delete; its id goes to the service and its type picks the AUP or UUP path.
     */
    private AupGroup aupGroup = null;

    /**
     * boolean true:filter operational (pure) simulation aup groups
     */
    boolean filterOutOperationalAupGroups = true;

    /**
     * Construct a <code>DeleteAupGroupTask</code> instance.
     * 
     */
    public DeleteAupGroupTask(final UsageContext context, final CiamEditionControllerStub ciamEditionControllerManager,
            final AupGroup aupGroup, final CiamAccessManager accessManager) {
        super(context, "Query AUPs");
        this.aupGroup = aupGroup;
        this.accessManager = accessManager;
        this.ciamEditionControllerManager = ciamEditionControllerManager;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {

        if (accessManager.isMilo()) {
            // Label reused in the prompt title, the prompt question and the failure message.
            String aupuupText = aupGroup.getGroupType() == AUPType.BASELINE ? "AUP" : "UUP";
            // Display confirmation window before deleting
            PromptChoices choice = displayWarning("Delete " + aupuupText + " Group", "", "Are you sure you want to delete this " + aupuupText + " Group?",
                    PromptOptions.YES_NO);

            // Only a choice equal to PromptChoices.OK leads to a service call.
            if (choice == PromptChoices.OK) {
                ValidationReport report = null;
                // Same type test as the label above, so the wording and the called service always
                // agree.
                if (aupGroup.getGroupType() == AUPType.BASELINE) {
                    report = CuaServiceProvider.deleteAupGroup(aupGroup.getAupGroupId(), getContextualString());
                } else {
                    report = CuaServiceProvider.deleteUupGroup(aupGroup.getAupGroupId(), getContextualString());
                }

                if (CiamUtil.isErrors(report)) {
                    StringBuffer errors = new StringBuffer();
                    for (ValidationReportItem error : report.getErrors()) {
                        errors.append(error.getErrorMessage()).append("\n");
                    }
                    // For a UUP group the message starts with "Delete UUP Group unexpectedly
                    // failed:", followed by one error message per line.
                    throw new ServiceException("Delete " + aupuupText + " Group unexpectedly failed: \n" + errors.toString());
                }

                ciamEditionControllerManager.launchRefreshAupGroupListController();

            } else {
                // Nothing is deleted and the list is not refreshed.
                setStatusCancelled(null);
            }
        }

    }

    public boolean canBeForgotten() {
        return false;
    }
}
