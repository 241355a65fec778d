/*
 * Stand-in for the CUA client library (not available here): the environment airspace type enumeration.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Type of an airspace in the environment data.
 */
public enum AirspaceType {
    IR, CRSA, ERSA
}
