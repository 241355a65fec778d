/*
 * Stand-in for the CUA client library (not available here): base of the CUA date types.
 */
package selveria.cfmu.cua.domain;

/**
 * An instant held as epoch milliseconds (UTC).
 */
public abstract class AbstractDate {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
