/*
 * Stand-in for the CUA client library (not available here): the deprecated kinds of environment objects.
 */
package selveria.cfmu.airspace.iem;

/**
 * Kinds of environment objects (deprecated form; see EnvObjectHeaderHelper.convertDeprecatedEnvObjectType).
 */
public enum EnvObjectType {
    UNIT,
    AIRSPACE
}
