/*
 * Stand-in for the CUA client library (not available here): the conditional route category.
 */
package selveria.cfmu.cua.domain.env;

/**
 * Category of a conditional route (CDR): ZERO for permanently plannable portions, then CDR 1, 2 and 3.
 */
public enum CdrCategory {
    ZERO, ONE, TWO, THREE
}
