/*
 * Stand-in for the CUA client library (not available here): a calendar day.
 */
package selveria.cfmu.cua.domain;

/**
 * A day: the instant of its 00:00 UTC, in epoch milliseconds.
 */
public class Date extends AbstractDate {

    public Date() {
    }
}
