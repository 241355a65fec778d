/*
 * Stand-in for the CUA client library (not available here): FUA domain, confirmation state of what is linked to an RSA.
 */
package selveria.cfmu.cua.domain.ciam;

/**
 * How many of the CDR statements and FUA restrictions linked to an RSA allocation are confirmed.
 */
public enum LinkedCdrConfirmationStatus {
    ALL_CONFIRMED,
    SOME_CONFIRMED,
    NONE_CONFIRMED
}
