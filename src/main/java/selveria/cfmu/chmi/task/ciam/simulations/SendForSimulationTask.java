/*
 * Sends one AUP or UUP group for simulation for a MILO user, for the given AMC ids. A BASELINE
 * group type selects the AUP service and any other type selects the UUP service. Errors in the
 * returned report first show a generic error dialog and then raise a ServiceException with the
 * detailed messages. On success the user is told when the group was sent, and the edition
 * controller refreshes the group list.
 */
package selveria.cfmu.chmi.task.ciam.simulations;

import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.AupQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateFormat;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

/**
 * <code>SendForSimulationTask</code> implements the background
 * task that sends an AUP or UUP <code>AupGroup</code> for simulation
 * for the given AMCs.
 * 
 *  
 */

public class SendForSimulationTask extends AbstractTask<AupQueryControllerStub> {

    private CiamEditionControllerStub ciamEditionControllerManager;
    private final CiamAccessManager accessManager;
    private AupGroup aupGroup = null;
    /**
     * boolean true:filter operational (pure) simulation aup groups
     */
    boolean filterOutOperationalAupGroups = true;
    /**
     * Passed to the service as given, with no check here for null or empty arrays.
     */
    String[] amcIds = null;
    /**
     * Shared by all instances and set once in the static block, so the time in the success message
     * always uses the day/month/year hour:minute pattern.
     */
    private static DateFormat dateFormat;

    static {
        dateFormat = new DateFormat("dd/MM/yyyy HH:mm");
    }

    /**
     * Construct a <code>SendForSimulationTask</code> instance.
     * 
     */
    public SendForSimulationTask(final UsageContext context, final CiamEditionControllerStub ciamEditionControllerManager,
            final CiamAccessManager accessManager, final AupGroup aupGroup, final String[] amcIds) {
        super(context, "Query AUPs");
        this.aupGroup = aupGroup;
        this.ciamEditionControllerManager = ciamEditionControllerManager;
        this.accessManager = accessManager;
        this.amcIds = amcIds;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {

        if (accessManager.isMilo()) {

            ValidationReport report = null;
            // BASELINE groups go to the AUP simulation service; every other group type goes to the
            // UUP one.
            if (aupGroup.getGroupType() == AUPType.BASELINE) {
                report = CuaServiceProvider.sendAUPForSimulation(aupGroup.getAupGroupId(), amcIds, getContextualString());
            } else {
                report = CuaServiceProvider.sendUUPForSimulation(aupGroup.getAupGroupId(), amcIds, getContextualString());
            }

            if (CiamUtil.isErrors(report)) {
                StringBuffer errors = new StringBuffer();
                for (ValidationReportItem error : report.getErrors()) {
                    errors.append(error.getErrorMessage()).append("\n");
                }
                // The dialog shows only a generic text, while the collected messages travel in the
                // exception.
                displayError("Error", "Send For Simulation unexpectedly failed", "");
                throw new ServiceException("Send For Simulation unexpectedly failed: \n" + errors.toString());
            }

            // The time stamp is the current time when the reply arrives, formatted with the shared
            // pattern.
            displayInfo("Send For Simulation", "", "AUPs sent for simul at " + dateFormat.format(DateHelper.createDateTime()), PromptOptions.OK);

            // Runs only when the report had no errors.
            ciamEditionControllerManager.launchRefreshAupGroupListController();

        }
    }

    /**
     * Returns false, like the create and delete tasks.
     */
    public boolean canBeForgotten() {
        return false;
    }
}
