/*
 * Stand-in for the CUA client library (not available here): the kind of a data release.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Kind of a data release.
 */
public enum DataReleaseKind {
    MAJOR
}
