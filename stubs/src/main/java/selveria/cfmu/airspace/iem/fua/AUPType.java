/*
 * Stand-in for the CUA client library (not available here): the kinds of use plans.
 */
package selveria.cfmu.airspace.iem.fua;

/**
 * Kinds of use plans (and of their groups): the daily AUP baseline and its UUP updates.
 */
public enum AUPType {
    BASELINE,
    UPDATE
}
