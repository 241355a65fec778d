package selveria.cfmu.chmi.task.ciam.simulations;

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
 * <code>RefreshAupGroupTask</code> implements the background
 * task that retrieves the list of AUP and UUP <code>AupGroup</code>s
 * and refreshes the AUP group list with it.
 * 
 *  
 */

public class RefreshAupGroupTask extends AbstractTask<CiamEditionControllerStub> {

    private final CiamAccessManager accessManager;
    /**
     * boolean true:filter operational (pure) simulation aup groups
     */
    boolean filterOutOperationalAupGroups = true;

    /**
     * Construct a <code>RefreshAupGroupTask</code> instance.
     * 
     */
    public RefreshAupGroupTask(final UsageContext context, final CiamAccessManager accessManager) {
        super(context, "Query AUPs");
        this.accessManager = accessManager;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {

        // For non-MILO access the group list is left as it is.
        if (accessManager.isMilo()) {
            Period defaultPeriod = CiamUtil.getQuerySimulationsPeriod();
            // Unlike QueryAupGroupListTask, there is no catch here: a ServiceException from either
            // query leaves doExecute and the list is not refreshed.
            AupGroup aupGroups[] = CuaServiceProvider.queryAupGroups(defaultPeriod, filterOutOperationalAupGroups, getContextualString());

            AupGroup uupGroups[] = CuaServiceProvider.queryUupGroups(defaultPeriod, filterOutOperationalAupGroups, getContextualString());

            // merge aup + uup group arrays
            AupGroup bothGroups[] = (AupGroup[]) ArrayUtils.addAll(aupGroups, uupGroups);

            List<AupGroup> reply = null;
            // The controller always gets a list, empty when nothing came back.
            if (bothGroups != null && bothGroups.length > 0) {
                reply = new ArrayList(Arrays.asList(bothGroups));
            } else {
                reply = new ArrayList<AupGroup>();
            }
            // refresh the ciam edition controller with the retrieved groups
            getResponsibleController().refreshAupGroupListController(reply);
        }
    }

    public boolean canBeForgotten() {
        return true;
    }
}
