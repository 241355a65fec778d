/*
 * Stand-in for the CUA client library (not available here): the header of a route.
 */
package selveria.cfmu.airspace.iem;

/**
 * Identifies a route.
 */
public class RouteHeader extends EnvObjectHeader {
}
