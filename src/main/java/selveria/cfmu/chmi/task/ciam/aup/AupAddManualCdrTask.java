/*
 * Lets the user pick a route and then one of its CDRs, edit the chosen CDR, and add it to the AUP
 * as a manual allocation. Manageable routes for the AMC over the AUP validity come from CiamCache,
 * which is filled from CuaServiceProvider when no entry is found. Route selection then loops until
 * a CDR is added, the route dialog is cancelled, or adding fails with a crossing-AIRAC error. For
 * each chosen route, its CDR allocations are gathered over every AUP state period and passed to
 * the controller's selectCdr and editCdr dialogs.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CiamCache;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Allocates the selected CDRs to the AUP.
 * 
 *
 */
public class AupAddManualCdrTask extends AbstractTask<AupEditionControllerStub> {

    /**
     * Unit header of the AMC; its business id keys the route cache, and it is passed to every
     * route and CDR lookup.
     */
    private final UnitHeader amc;
    private final AbstractAup aup;
    private final CiamEditionControllerStub manager;
    /**
     * Passed to editCdr together with the AUP period slices.
     */
    private final DateTime aupDayStart;
    /**
     * Forwarded unchanged to both selectRoute and selectCdr.
     */
    private AupGroup aupGroup = null;

    public AupAddManualCdrTask(final UsageContext context, final UnitHeader amc, final AbstractAup aup, final CiamEditionControllerStub manager, final DateTime aupDayStart,
            final AupGroup aupGroup) {
        super(context, "Add Manual CDR");
        this.amc = amc;
        this.aup = aup;
        this.manager = manager;
        this.aupDayStart = aupDayStart;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // Both service lookups below read the CUA major release from the current data release, so
        // the task stops with a ServiceException when none is loaded.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }
        // Get the RouteCache from CiamCache
        CiamCache.RouteCache cache = CiamCache.getRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), aup.getValidity());
        // Check the cache validity
        if (cache == null) {
            // The cache is empty or not valid yet.    
            // Get the route for AMC within AUP period
            ManageableRoutes portions = CuaServiceProvider.getManageableRouteForAmc(getContextualString(), ChmiAccess.getChmiControllerInstance()
                    .getCurrentDataRelease().getCuaMajorDataRelease(), amc, aup.getValidity(), CiamUtil.getFuaServiceContext(aup));
            // Check that the route is not empty
            if (portions.getClosingRoutes().length == 0 && portions.getOpeningRoutes().length == 0) {
                this.displayError("Error", "No manageable Route for this period", "");
                setStatusFinishedError(null);
                return;
            }
            // Set the new cache into CiamCache
            CiamCache.setRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), portions, aup.getValidity());
            // Reads the entry back so the loop works on the same RouteCache (portions and
            // last-update time) as on a cache hit.
            cache = CiamCache.getRouteCache(EnvObjectHeaderHelper.getBusinessId(amc), aup.getValidity());
        }

        boolean selectPortion = true;
        // Each pass shows the route dialog again. Only a successful add, a cancelled route
        // selection, or a crossing-AIRAC error ends the loop, so an empty CDR list or a cancelled
        // CDR dialog brings the user back to route selection.
        while (selectPortion == true) {
            // Invoke route selection on the controller
            ManualRouteSelection selectedRoute = manager.selectRoute(this.getContext(), amc, aup.getValidity(), cache.getPortions(), cache.getLastUpdate(),
                    CiamUtil.getFuaServiceContext(aup), aupGroup);

            // A null result, or one without a selected route, counts as cancelling the route
            // dialog.
            if ((selectedRoute != null) && (selectedRoute.getSelectedRoute() != null)) {
                // Route selection not cancelled
                List<CdrAllocation> portions = new ArrayList<>();
                // CDRs are looked up once per AUP state using that state's period, and all results
                // go into one list; for two states returning 3 and 2 allocations, selectCdr
                // receives 5.
                for (AupState state : aup.getStates()) {
                    // Get the CDRs of the selected route within the state period
                    CdrAllocation[] allocs = CuaServiceProvider.getManageableRoutePortionsForAmc(getContextualString(),
                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), amc, selectedRoute.getSelectedRoute(),
                            state.getPeriod(), CiamUtil.getFuaServiceContext(aup));
                    // A null array from the service is skipped, so that state adds nothing.
                    if (allocs != null) {
                        portions.addAll(Arrays.asList(allocs));
                    }
                }
                if (portions.size() == 0) {
                    this.displayError("Error", "No CDR available for Route portion and AUP period", "");
                    setStatusFinishedError(null);
                    // Invoke again the portion selection
                } else {
                    // Invoke CDR selection on the controller
                    CdrAllocation selectedCdr = manager.selectCdr(this.getContext(), selectedRoute.getSelectedRoute(), selectedRoute.isOpenable(), portions, false,
                            aupGroup);

                    CdrAllocation toAdd = null;
                    // editCdr runs only when a CDR was chosen, and its result is kept in toAdd; a
                    // null from either dialog takes the else branch.
                    if (selectedCdr != null && (toAdd = manager.editCdr(selectedCdr, false, CiamUtil.getAupPeriodSlices(aup), this.aupDayStart)) != null) {

                        try {
                            CiamUtil.addCdr(aup, toAdd, true);
                        } catch (CrossingAiracSwitchException e) {
                            // This error ends the whole task instead of returning to route
                            // selection.
                            displayError("Error", "Invalid CDR start / end times", "Allocation period must be within AUP period and not cross AIRAC-switch time");
                            setStatusFinishedError(null);
                            return;
                        }
                        // Reached only after addCdr completed without the AIRAC exception.
                        this.getResponsibleController().editionPerformed();

                        // CDR add ends properly, return.
                        selectPortion = false;
                    } else {
                        // The status is set to cancelled, but the loop continues, so the route
                        // dialog reappears.
                        setStatusCancelled(null);
                        // CDR selection cancelled.
                    }
                }

            } else {
                // Route selection cancelled
                setStatusCancelled(null);
                selectPortion = false;
            }
        }
    }

}
