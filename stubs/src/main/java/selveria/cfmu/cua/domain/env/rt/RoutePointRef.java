/*
 * Stand-in for the CUA client library (not available here): a point on a route track.
 */
package selveria.cfmu.cua.domain.env.rt;

import selveria.cfmu.airspace.iem.PointHeader;

/**
 * Reference to a point on a route track.
 */
public class RoutePointRef {

    private PointHeader uid;

    public PointHeader getUid() {
        return uid;
    }

    public void setUid(PointHeader uid) {
        this.uid = uid;
    }
}
