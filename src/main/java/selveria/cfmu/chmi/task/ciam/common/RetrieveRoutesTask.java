/*
 * Fetches the opening and closing routes an AMC may manage over a period, for the current data
 * release and the given FUA service context. If both sides are empty, the task reports an error.
 * Otherwise the routes are stored in CiamCache under the AMC business id and period, then read
 * back and passed to the controller.
 */
package selveria.cfmu.chmi.task.ciam.common;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.controller.ciam.RouteSelectionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CiamCache;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;

public class RetrieveRoutesTask extends AbstractTask<RouteSelectionControllerStub> {
    private final UnitHeader amc;
    private final Period period;
    private FuaServiceContext ctx;

    public RetrieveRoutesTask(final UsageContext pUc, final UnitHeader pAmc, final Period pPeriod,
            final FuaServiceContext pCtx) {
        super(pUc, "Retrieve routes for AMC");
        this.amc = pAmc;
        this.period = pPeriod;
        this.ctx = pCtx;
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        final ManageableRoutes portions = CuaServiceProvider.getManageableRouteForAmc(this.getContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), this.amc,
                this.period, this.ctx);

        // One non-empty side is enough to continue; for example, no closing routes and two opening
        // routes still fill the cache.
        if ((portions.getClosingRoutes().length == 0) && (portions.getOpeningRoutes().length == 0)) {
            this.displayError("Error", "No available Route for period", "");
            this.setStatusFinishedError(null);
        } else {
            CiamCache.setRouteCache(EnvObjectHeaderHelper.getBusinessId(this.amc), portions, this.period);

            // Reading back from the cache gives the controller the cached portions together with
            // the cache's last update value, rather than the raw service result.
            final CiamCache.RouteCache cache = CiamCache.getRouteCache(EnvObjectHeaderHelper.getBusinessId(this.amc),
                    this.period);
            getResponsibleController().setManageableRoutes(cache.getPortions(), cache.getLastUpdate());
        }
    }

}
