package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.RouteHeader;

/**
 * The route the user selected for a manual CDR, and whether it is an opening (openable) route.
 */
public class ManualRouteSelection {

    private final RouteHeader selectedRoute;
    private final boolean openable;

    public ManualRouteSelection(RouteHeader selectedRoute, boolean openable) {
        this.selectedRoute = selectedRoute;
        this.openable = openable;
    }

    public RouteHeader getSelectedRoute() {
        return selectedRoute;
    }

    public boolean isOpenable() {
        return openable;
    }
}
