/*
 * Stand-in for the CUA client library (not available here): the severity of a validation finding.
 */
package selveria.cfmu.cua.domain.env.common;

/**
 * Severity of a validation finding: FATAL findings are errors that block the operation.
 */
public enum ValidationClassification {
    WARNING, FATAL
}
