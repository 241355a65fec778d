package selveria.cfmu.chmi.task;

/**
 * Thrown when a task cannot complete; its message is shown to the user.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong, as shown to the user
     */
    public ServiceException(String message) {
        super(message);
    }
}
