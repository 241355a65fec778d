package selveria.cfmu.chmi.model;

/**
 * The kind of a message shown to the user.
 */
public enum MessageLevel {
    /**
     * ordinal() follows this declaration order, so reordering changes it.
     */
    INFO,
    WARNING,
    ERROR,
    QUESTION
}
