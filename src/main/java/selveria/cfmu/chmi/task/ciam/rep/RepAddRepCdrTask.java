/*
 * Adds one new repetitive CDR allocation for a given AMC to an open repetitive container. It takes
 * the AIRAC period that contains the current data release's release date. The AMC's manageable
 * routes for that period come from CiamCache, or on a cache miss from the CUA service, after which
 * they are stored in the cache. A loop then has the user pick a route, fetches the CDR allocations
 * for that route, has the user pick one, and opens it in the repetitive editor. A cancelled CDR
 * choice or edit marks the task cancelled and returns to route selection. The loop ends once an
 * allocation is added, or when route selection or the portion lookup yields null.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CiamCache;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;

import java.util.Arrays;

public class RepAddRepCdrTask extends AbstractTask<RepEditionControllerStub> {

    private final UnitHeader amc;
    private final RepetitiveContainer container;
    private final CiamEditionControllerStub manager;
    /**
     * Forwarded to the route and CDR selection dialogs.
     */
    private AupGroup aupGroup = null;

    public RepAddRepCdrTask(UsageContext context, UnitHeader amc, RepetitiveContainer container,
            CiamEditionControllerStub manager, AupGroup aupGroup) {
        super(context, "Add Repetitive CDR");
        this.amc = amc;
        this.container = container;
        this.manager = manager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // AIRAC period of the current data release
        DateTime drStartDate = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getMdr().getReleaseId()
                        .getReleaseDate();
        // All route and CDR lookups below use this one AIRAC period, so the cache entry is keyed
        // by AMC business id plus this period.
        Period period = AiracHelper.getAiracPeriod(drStartDate);
        // retrieve available routes portion
        CiamCache.RouteCache cache = CiamCache.getRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), period);
        // A null cache means nothing is stored yet for this AMC and period.
        if (cache == null) {
            ManageableRoutes portions = CuaServiceProvider
                            .getManageableRouteForAmc(getContextualString(), ChmiAccess.getChmiControllerInstance()
                                            .getCurrentDataRelease().getCuaMajorDataRelease(), amc, period,
                                                      FuaServiceContext.REP_CONTEXT);
            // When the service returns no opening and no closing routes, the task fails and stores
            // nothing in the cache, so the next run asks the service again.
            if (portions.getClosingRoutes().length == 0 && portions.getOpeningRoutes().length == 0) {
                displayError("Error", "No available Route", "");
                setStatusFinishedError(null);
                return;
            }
            CiamCache.setRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), portions, period);
            // The cache is read back after storing so that the loop works with the cache wrapper,
            // which supplies both the portions and the last-update time.
            cache = CiamCache.getRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), period);
        }

        boolean selectPortion = true;
        while (selectPortion) {
            ManualRouteSelection selectedRoute = manager.selectRoute(getContext(), amc, period, cache
                            .getPortions(), cache.getLastUpdate(), FuaServiceContext.REP_CONTEXT, aupGroup);
            // A null selection ends the loop without setting any status here.
            if (selectedRoute == null) {
                selectPortion = false;
                continue;
            }

            // A selection that carries no route is treated as a cancellation.
            if (selectedRoute.getSelectedRoute() == null) {
                setStatusCancelled(null);
                selectPortion = false;
                continue;
            }
            selectedRoute.getSelectedRoute().setUid(selectedRoute.getSelectedRoute().getUid());

            CdrAllocation[] portions = CuaServiceProvider.getManageableRoutePortionsForAmc(getContextualString(),
                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                            amc, selectedRoute.getSelectedRoute(), period, FuaServiceContext.REP_CONTEXT);

            // A null answer from the service is treated as a cancellation and leaves the loop.
            if (portions == null) {
                setStatusCancelled(null);
                selectPortion = false;
                continue;
            }

            // An empty result sets the error status but keeps selectPortion true, so the user is
            // sent back to pick another route.
            if (portions.length == 0) {
                displayError("Error", "No CDR available for Route portion and AUP period", "");
                setStatusFinishedError(null);
                continue; // prompt for other portion
            }

            CdrAllocation selectedCdr = manager.selectCdr(getContext(),
                selectedRoute.getSelectedRoute(),
                selectedRoute.isOpenable(),
                    Arrays.asList(portions),
                    false, aupGroup);

            RepetitiveCdrAllocation toAdd = null;
            // The assignment inside the condition runs only when a CDR was chosen, thanks to
            // short-circuit evaluation. The chosen non-repetitive CDR is first converted into a
            // repetitive allocation for this AMC and then edited.
            if (selectedCdr == null
                    || (toAdd = manager.editRepetitiveCdr(
                       CiamUtil.createFromNonRepetitive(amc, selectedCdr), false)) == null) {
                // The loop flag stays true here, so cancelling at this stage returns to route
                // selection instead of ending the task.
                setStatusCancelled(null);
            } else {
                // The loop ends only on this path, once the new allocation is in the container and
                // the controller has been told.
                container.addNewRepetitive(toAdd);
                getResponsibleController().editionPerformed();
                selectPortion = false;
            }
        }
    }
}
