package selveria.cfmu.chmi.ciam.exception;

/**
 * Raised when an AUP file being imported does not follow the export format.
 */
public class AupFormatException extends Exception {

    public AupFormatException(String message) {
        super(message);
    }

    public AupFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public AupFormatException(Throwable cause) {
        super(cause);
    }
}
