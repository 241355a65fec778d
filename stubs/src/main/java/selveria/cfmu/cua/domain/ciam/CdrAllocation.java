/*
 * Stand-in for the CUA client library (not available here): FUA domain, a CDR allocation statement.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.cua.domain.env.CdrCategory;

/**
 * A conditional route (CDR) portion, from one point to another of a route, opened or closed
 * (its CDR category) in a time slice and level band. Linked to the RSAs whose allocation
 * implies it; a manual CDR is linked to none.
 */
public class CdrAllocation extends AupStatement {

    private RouteHeader route;
    private PointHeader fromPoint;
    private PointHeader toPoint;
    private CdrCategory cdrCategory;
    private boolean confirmed;
    private boolean excludeFromPublication;
    private boolean cdr2NotOpened;
    private AirspaceHeader[] rsas = new AirspaceHeader[0];

    public RouteHeader getRoute() {
        return route;
    }

    public void setRoute(RouteHeader route) {
        this.route = route;
    }

    public PointHeader getFromPoint() {
        return fromPoint;
    }

    public void setFromPoint(PointHeader fromPoint) {
        this.fromPoint = fromPoint;
    }

    public PointHeader getToPoint() {
        return toPoint;
    }

    public void setToPoint(PointHeader toPoint) {
        this.toPoint = toPoint;
    }

    public CdrCategory getCdrCategory() {
        return cdrCategory;
    }

    public void setCdrCategory(CdrCategory cdrCategory) {
        this.cdrCategory = cdrCategory;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean getExcludeFromPublication() {
        return excludeFromPublication;
    }

    public void setExcludeFromPublication(boolean excludeFromPublication) {
        this.excludeFromPublication = excludeFromPublication;
    }

    /**
     * @return true for a CDR2 portion that is left closed ("NOT OPENED").
     */
    public boolean getCdr2NotOpened() {
        return cdr2NotOpened;
    }

    public void setCdr2NotOpened(boolean cdr2NotOpened) {
        this.cdr2NotOpened = cdr2NotOpened;
    }

    /**
     * @return the RSAs this CDR statement is linked to.
     */
    public AirspaceHeader[] getRsas() {
        return rsas;
    }

    public void setRsas(AirspaceHeader[] rsas) {
        this.rsas = rsas;
    }

    /**
     * @return a deep copy: times and level band are copied, the RSA array is a new array
     *         holding the same headers.
     */
    public CdrAllocation copy() {
        CdrAllocation copy = new CdrAllocation();
        copyTo(copy);
        copy.route = route;
        copy.fromPoint = fromPoint;
        copy.toPoint = toPoint;
        copy.cdrCategory = cdrCategory;
        copy.confirmed = confirmed;
        copy.excludeFromPublication = excludeFromPublication;
        copy.cdr2NotOpened = cdr2NotOpened;
        copy.rsas = (rsas == null) ? null : rsas.clone();
        return copy;
    }
}
