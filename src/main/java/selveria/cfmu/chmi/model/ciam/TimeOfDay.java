package selveria.cfmu.chmi.model.ciam;

/**
 * A time of the day as the CIAM screens show it: hour and minute.
 */
public class TimeOfDay {

    private final int hour;
    private final int minute;

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
