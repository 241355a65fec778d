package selveria.cfmu.chmi.task.cua;

import selveria.cfmu.cua.RemoteCUAException;
import selveria.cfmu.cua.client.ClientContext;
import selveria.cfmu.cua.client.CuaConnection;
import selveria.cfmu.cua.client.CuaConnectionRegistry;

/**
 * Access to the CUA server for the CHMI: the connection, the client context of each call and error messages.
 */
public final class CuaClientService {

    private CuaClientService() {
    }

    /**
     * @return the registered connection to the CUA server
     * @throws RemoteCUAException if no connection is registered
     */
    public static CuaConnection connect() throws RemoteCUAException {
        CuaConnection connection = CuaConnectionRegistry.getConnection();
        if (connection == null) {
            throw new RemoteCUAException("Not connected to the CUA server");
        }
        return connection;
    }

    /**
     * @param context the contextual string of the calling task
     * @return the client context to send with a service call
     */
    public static ClientContext createDefaultClientContext(String context) {
        return new ClientContext(context);
    }

    /**
     * @param e a failure of the CUA server
     * @return the message to show the user
     */
    public static String getDefaultMessage(RemoteCUAException e) {
        String message = e.getMessage();
        return (message == null || message.isEmpty()) ? "CUA server error" : message;
    }
}
