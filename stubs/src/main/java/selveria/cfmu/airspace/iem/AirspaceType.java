/*
 * Stand-in for the CUA client library (not available here): the kinds of airspaces of an airspace header.
 */
package selveria.cfmu.airspace.iem;

/**
 * Kinds of airspaces: flight and upper information regions, and parts of them (PIR).
 */
public enum AirspaceType {
    FIR,
    UIR,
    PIR
}
