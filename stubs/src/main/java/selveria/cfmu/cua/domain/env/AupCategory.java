/*
 * Stand-in for the CUA client library (not available here): the AUP category of an airspace allocation.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Category under which an airspace is published in an AUP/UUP.
 */
public enum AupCategory {
    RCA, NAM
}
