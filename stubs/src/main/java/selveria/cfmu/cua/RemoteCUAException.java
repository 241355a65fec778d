/*
 * Stand-in for the CUA client library (not available here): the failure of a call to the CUA server.
 */
package selveria.cfmu.cua;

/**
 * Thrown when the CUA server cannot be reached or a call to it fails.
 */
public class RemoteCUAException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteCUAException(String message) {
        super(message);
    }
}
