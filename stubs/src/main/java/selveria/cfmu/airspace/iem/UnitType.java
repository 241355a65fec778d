/*
 * Stand-in for the CUA client library (not available here): the kinds of units.
 */
package selveria.cfmu.airspace.iem;

/**
 * Kinds of units: airspace management cells and flow management positions.
 */
public enum UnitType {
    AMC,
    FMP
}
