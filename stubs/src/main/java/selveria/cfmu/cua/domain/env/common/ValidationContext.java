/*
 * Stand-in for the CUA client library (not available here): the context of a validation finding.
 */
package selveria.cfmu.cua.domain.env.common;

/**
 * Context (object and location) a validation finding refers to.
 */
public class ValidationContext {
}
