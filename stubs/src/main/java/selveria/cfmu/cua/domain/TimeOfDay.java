/*
 * Stand-in for the CUA client library (not available here): a time of day.
 */
package selveria.cfmu.cua.domain;

/**
 * Hours and minutes of a day, UTC.
 */
public class TimeOfDay {

    private int hour;
    private int minute;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
