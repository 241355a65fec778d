/*
 * Stand-in for the CUA client library (not available here): the release status of a data release.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Release status (level) of a data release: operational or pre-operational.
 */
public enum DataReleaseType {
    OPS, PREOPS
}
