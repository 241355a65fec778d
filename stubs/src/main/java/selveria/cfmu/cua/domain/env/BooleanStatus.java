/*
 * Stand-in for the CUA client library (not available here): the boolean outcome of a server operation.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Outcome of a server operation that either succeeds or not.
 */
public class BooleanStatus {

    private boolean status;

    public BooleanStatus() {
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
