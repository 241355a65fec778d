/*
 * Stand-in for the CUA client library (not available here): the kinds of repetitive statements.
 */
package selveria.cfmu.airspace.iem.fua;

/**
 * Kinds of repetitive statements: RSA or CDR allocations.
 */
public enum RepetitiveAupType {
    RSA,
    CDR
}
