/*
 * Stand-in for the CUA client library (not available here): a period in epoch milliseconds.
 */
package selveria.cfmu.common.iem;

/**
 * A period from a start to an end instant, both in epoch milliseconds (UTC).
 */
public class DateTimePeriod {

    private long start;
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateTimePeriod)) {
            return false;
        }
        DateTimePeriod other = (DateTimePeriod) obj;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }
}
