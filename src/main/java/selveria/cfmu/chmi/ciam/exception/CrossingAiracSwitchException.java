package selveria.cfmu.chmi.ciam.exception;

/**
 * Raised when a statement does not fit in one AUP state: it leaves the AUP period or crosses the AIRAC switch.
 */
public class CrossingAiracSwitchException extends Exception {

    public CrossingAiracSwitchException() {
        super("Allocation period must be within AUP period and not cross AIRAC-switch time");
    }
}
