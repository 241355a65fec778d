/*
 * Stand-in for the CUA client library (not available here): the client context sent with each service call.
 */
package selveria.cfmu.cua.client;

/**
 * Client context sent with each service call: the contextual string of the calling screen and task.
 */
public class ClientContext {

    private final String context;

    public ClientContext(String context) {
        this.context = context;
    }
}
