/*
 * Stand-in for the CUA client library (not available here): a date and time of day.
 */
package selveria.cfmu.cua.domain;

/**
 * A date and time, UTC, in epoch milliseconds.
 */
public class DateTime extends AbstractDate {

    public DateTime() {
    }

    public DateTime(long time) {
        setTime(time);
    }

    /**
     * @return a new DateTime for the same instant
     */
    public DateTime copy() {
        return new DateTime(getTime());
    }
}
