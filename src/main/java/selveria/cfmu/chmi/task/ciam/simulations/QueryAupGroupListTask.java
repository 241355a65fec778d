/*
 * Fetches the AUP and UUP groups in the simulation query period for a MILO user and hands the
 * merged list to the controller's displayResult. A current data release is required; without one
 * an error is shown and a ServiceException is thrown. If either query fails, its message is shown
 * and the task returns without displaying anything.
 */
package selveria.cfmu.chmi.task.ciam.simulations;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * <code>QueryAupGroupListTask</code> implements the background task that allows the retrieval of the list of
 * AUP and UUP <code>AupGroup</code>s.
 * 
 *  
 */

public class QueryAupGroupListTask extends AbstractTask<CiamEditionControllerStub> {

    /**
     * Only a MILO user gets the query; for other users the task ends after the data release check.
     */
    private final CiamAccessManager accessManager;

    /**
     * boolean true:filter operational (pure) simulation aup groups
     */
    boolean filterOutOperationalAupGroups = true;

    /**
     * Construct a <code>QueryAupGroupListTask</code> instance.
     * 
     */
    public QueryAupGroupListTask(final UsageContext context, final CiamAccessManager accessManager) {
        super(context, "Query AUPs");
        this.accessManager = accessManager;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            // The user is told first, then the exception ends the task.
            displayError("Data Release Service Error", "Service unavailable - Try later", "");
            throw new ServiceException("No Data Release Available");
        }

        if (accessManager.isMilo()) {
            AupGroup[] aupGroups = null;
            AupGroup[] uupGroups = null;
            AupGroup[] bothGroups = null;

            // Both queries share this one period.
            Period defaultPeriod = CiamUtil.getQuerySimulationsPeriod();
            try {
                // The filter flag is true, so operational groups are left out of both queries.
                aupGroups = CuaServiceProvider.queryAupGroups(defaultPeriod, filterOutOperationalAupGroups, getContextualString());

                uupGroups = CuaServiceProvider.queryUupGroups(defaultPeriod, filterOutOperationalAupGroups, getContextualString());

                // merge aup + uup group arrays
                bothGroups = (AupGroup[]) ArrayUtils.addAll(aupGroups, uupGroups);
            } catch (ServiceException serviceExc) {
                // The failure is shown and the method returns normally, so the controller keeps
                // its current list.
                displayError("Error", serviceExc.getMessage(), "");
                return;
            }

            List<AupGroup> reply = null;
            // ArrayUtils.addAll returns a copy of the other array when one side is null, and null
            // only when both are; the empty-list branch means the controller never receives null.
            if (bothGroups != null && bothGroups.length > 0) {
                // Copied into an ArrayList so the controller gets a list that can grow, rather
                // than the fixed-size view from Arrays.asList.
                reply = new ArrayList(Arrays.asList(bothGroups));
            } else {
                reply = new ArrayList<AupGroup>();
            }

            getResponsibleController().displayResult(reply);
        }
    }

    /**
     * Returns true, unlike the create, delete and send tasks.
     */
    public boolean canBeForgotten() {
        return true;
    }
}
