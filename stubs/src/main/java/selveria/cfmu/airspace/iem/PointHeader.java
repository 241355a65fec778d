/*
 * Stand-in for the CUA client library (not available here): the header of a point.
 */
package selveria.cfmu.airspace.iem;

/**
 * Identifies a point.
 */
public class PointHeader extends EnvObjectHeader {
}
