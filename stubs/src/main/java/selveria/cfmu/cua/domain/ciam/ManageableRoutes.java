/*
 * Stand-in for the CUA client library (not available here): FUA domain, the routes an AMC manages.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.RouteHeader;

/**
 * The routes whose CDR portions an AMC manages in a period: those it may open and those it may close.
 */
public class ManageableRoutes {

    private RouteHeader[] openingRoutes = new RouteHeader[0];
    private RouteHeader[] closingRoutes = new RouteHeader[0];

    public RouteHeader[] getOpeningRoutes() {
        return openingRoutes;
    }

    public void setOpeningRoutes(RouteHeader[] openingRoutes) {
        this.openingRoutes = openingRoutes;
    }

    public RouteHeader[] getClosingRoutes() {
        return closingRoutes;
    }

    public void setClosingRoutes(RouteHeader[] closingRoutes) {
        this.closingRoutes = closingRoutes;
    }
}
