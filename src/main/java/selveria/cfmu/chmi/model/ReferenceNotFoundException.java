package selveria.cfmu.chmi.model;

/**
 * Thrown when an object referenced by the map cannot be found.
 */
public class ReferenceNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what could not be found
     */
    public ReferenceNotFoundException(String message) {
        super(message);
    }
}
