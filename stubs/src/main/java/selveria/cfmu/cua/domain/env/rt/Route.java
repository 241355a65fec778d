/*
 * Stand-in for the CUA client library (not available here): a route.
 */
package selveria.cfmu.cua.domain.env.rt;

/**
 * A route of the environment data, identified by its business id.
 */
public class Route {

    private String bid;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
