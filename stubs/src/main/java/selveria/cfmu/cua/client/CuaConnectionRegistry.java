/*
 * Stand-in for the CUA client library (not available here): the place where the CUA server connection is registered.
 */
package selveria.cfmu.cua.client;

/**
 * Holds the connection to the CUA server; the application (or the server stand-in) registers it at start-up.
 */
public final class CuaConnectionRegistry {

    private static volatile CuaConnection connection;

    private CuaConnectionRegistry() {
    }

    public static void register(CuaConnection newConnection) {
        connection = newConnection;
    }

    /**
     * @return the registered connection, null when none is registered
     */
    public static CuaConnection getConnection() {
        return connection;
    }
}
