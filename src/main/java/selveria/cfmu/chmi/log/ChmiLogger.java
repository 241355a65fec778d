package selveria.cfmu.chmi.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CHMI logger, writing through java.util.logging.
 */
public class ChmiLogger {

    private final Logger logger;

    ChmiLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs a problem with its stack trace.
     *
     * @param t the problem
     */
    public void log(Throwable t) {
        logger.log(Level.SEVERE, t.getMessage(), t);
    }
}
