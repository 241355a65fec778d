package selveria.cfmu.chmi.log;

import java.util.logging.Logger;

/**
 * Gives the CHMI logger.
 */
public final class LoggerAccess {

    private static final ChmiLogger LOGGER = new ChmiLogger(Logger.getLogger("selveria.cfmu.chmi"));

    private LoggerAccess() {
    }

    /** @return the CHMI logger */
    public static ChmiLogger getLogger() {
        return LOGGER;
    }
}
