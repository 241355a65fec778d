/*
 * Stand-in for the CUA client library (not available here): a period between two date-times.
 */
package selveria.cfmu.cua.domain;

/**
 * A period from a start to an end date-time.
 */
public class Period {

    private DateTime start;
    private DateTime end;

    public DateTime getStart() {
        return start;
    }

    public void setStart(DateTime start) {
        this.start = start;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd(DateTime end) {
        this.end = end;
    }
}
