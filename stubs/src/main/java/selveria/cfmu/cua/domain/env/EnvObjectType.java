/*
 * Stand-in for the CUA client library (not available here): the environment object type.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Type of an environment object.
 */
public enum EnvObjectType {
    UNIT, AIRSPACE, REP_RSA
}
