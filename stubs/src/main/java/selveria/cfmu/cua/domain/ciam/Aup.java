/*
 * Stand-in for the CUA client library (not available here): FUA domain, the Airspace Use Plan.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * An Airspace Use Plan (AUP): the day-before plan of one AMC.
 */
public class Aup extends AbstractAup {

    private boolean p3;

    public void setP3(boolean p3) {
        this.p3 = p3;
    }
}
