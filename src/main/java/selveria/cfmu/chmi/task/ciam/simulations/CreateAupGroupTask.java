/*
 * Creates a new AUP or UUP group for a MILO user by calling the service with a reference group, a
 * reference time, a target time, a name and a note. For an AUP whose reference group is named
 * "OPS", it first queries every group at the reference time, operational ones included, to see
 * whether any operational group exists. If none exists, creation is requested without a reference
 * id or reference time. Errors in the returned report become a ServiceException. On success the
 * popup controller is shut down and the edition controller refreshes the group list.
 */
package selveria.cfmu.chmi.task.ciam.simulations;

import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.simulations.CreateAupGroupControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <code>CreateAupGroupTask</code> implements the background
 * task that allows the creation of an AUP or UUP <code>AupGroup</code>.
 * 
 *  
 */

public class CreateAupGroupTask extends AbstractTask<CreateAupGroupControllerStub> {

    /**
     * Used only after a successful creation, to launch the refresh of the group list.
     */
    private final CiamEditionControllerStub ciamEditionControllerManager;
    /**
     * Only a MILO user gets any work done; for other users the task does nothing.
     */
    private final CiamAccessManager accessManager;
    /**
     * Supplies the source group id and the name that is checked against "OPS".
     */
    private final AupGroup referenceAupGroup;
    private String name = "";
    private String note = "";

    /**
     * boolean true:filter operational (pure) simulation aup groups
     */
    boolean filterOutOperationalAupGroups = true;

    /**
     * Used both as the instant queried for operational groups and as the reference time of the
     * copy.
     */
    private DateTime referenceTime = null;
    private DateTime targetTime = null;

    /**
     * boolean true -> aup / false -> uup
     */
    private boolean isAup = true;

    /**
     * Construct a <code>CreateAupGroupTask</code> instance.
     * 
     */
    public CreateAupGroupTask(final UsageContext context, final CiamEditionControllerStub ciamEditionControllerManager,
            final CiamAccessManager accessManager, final AupGroup referenceAupGroup, final String name,
            final String note, final DateTime referenceTime, final DateTime targetTime, final boolean isAup) {
        super(context, "Query AUPs");
        this.referenceAupGroup = referenceAupGroup;
        this.referenceTime = referenceTime;
        this.targetTime = targetTime;
        this.ciamEditionControllerManager = ciamEditionControllerManager;
        this.accessManager = accessManager;
        // Name and note are passed to the service unchanged.
        this.name = name;
        this.note = note;
        this.isAup = isAup;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {

        if (accessManager.isMilo()) {

            // first check if there is any core (non milo) aupgroups for the requested date
            Period period = new Period();
            // Start and end are both the reference time, so the query covers that single instant.
            period.setStart(referenceTime);
            period.setEnd(referenceTime);
            // Passes false as the filter flag, unlike the list tasks, so operational groups are
            // included in the result.
            AupGroup allAupGroups[] = CuaServiceProvider.queryAupGroups(period, false, getContextualString());
            List<AupGroup> all = null;
            boolean ops = false;

            // A null or empty result leaves the list null, so ops stays false and the no-reference
            // branch is taken below.
            if (allAupGroups != null && allAupGroups.length > 0) {
                all = new ArrayList<AupGroup>(Arrays.asList(allAupGroups));
            }

            if (all != null) {
                for (AupGroup aupGroup : all) {
                    // check if aup group is ops or not
                    if (aupGroup.getSimulationId() == ' ') {
                        ops = true;
                    }
                }
            }

            ValidationReport report = null;
            try {
                if (isAup) {
                    // in case of creating sim from ops, check to see if we have ops aup groups
                    if ("OPS".equalsIgnoreCase(referenceAupGroup.getName())) {
                        if (ops) {
                            report = CuaServiceProvider.createAupGroup(referenceAupGroup.getAupGroupId(),
                                    referenceTime, targetTime, name, note, getContextualString());
                        } else {
                            // With no operational group at the reference time, both the reference
                            // id and the reference time are sent as null.
                            report = CuaServiceProvider
                                    .createAupGroup(null, null, targetTime, name, note, getContextualString());
                        }
                    } else {
                        report = CuaServiceProvider.createAupGroup(referenceAupGroup.getAupGroupId(), referenceTime,
                                targetTime, name, note, getContextualString());
                    }
                } else {
                    report = CuaServiceProvider.createUupGroup(referenceAupGroup.getAupGroupId(), referenceTime,
                            targetTime, name, note, getContextualString());
                }

            } catch (ServiceException e) {
                // A service failure is shown to the user rather than passed on, and report is left
                // null for the check below.
                displayError("Create AUP/UUP Group", "Service unavailable - Try later", "");
            }

            if (CiamUtil.isErrors(report)) {
                StringBuffer errors = new StringBuffer();
                for (ValidationReportItem error : report.getErrors()) {
                    errors.append(error.getErrorMessage()).append("\n");
                }

                // The message joins every error message, one per line, under a fixed header.
                throw new ServiceException("Create AUP/UUP Group unexpectedly failed: \n" + errors.toString());
            }

            // close popup Controller once work is done
            getResponsibleController().shutdown();
            // Runs only after the popup is closed and no errors were found.
            ciamEditionControllerManager.launchRefreshAupGroupListController();
        }

    }

    /**
     * Returns false, whereas the query and refresh tasks return true.
     */
    public boolean canBeForgotten() {
        return false;
    }
}
