package selveria.cfmu.chmi.ciam.model;

/**
 * Edition state of a repetitive statement since it was read from the server.
 */
public enum RepetitiveEditionStatus {
    UNCHANGED,
    NEW,
    CHANGED,
    DELETED
}
