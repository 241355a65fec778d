package selveria.cfmu.chmi.ciam.enumeration;

/**
 * How a new AUP is created: empty, as a NIL AUP, or filled from the AMC's repetitive statements.
 */
public enum AupCreationMode {
    EMPTY,
    NIL,
    FROM_REPETITIVES
}
