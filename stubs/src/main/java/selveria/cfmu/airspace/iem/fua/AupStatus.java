/*
 * Stand-in for the CUA client library (not available here): the life-cycle status of a use plan.
 */
package selveria.cfmu.airspace.iem.fua;

/**
 * Status of a use plan, in life-cycle order.
 */
public enum AupStatus {
    INTENT,
    DRAFT,
    READY,
    RELEASED
}
