/*
 * Stand-in for the CUA client library (not available here): the header of a basic point.
 */
package selveria.cfmu.airspace.iem;

/**
 * Identifies a basic (significant) point.
 */
public class BasicPointHeader extends PointHeader {
}
