/*
 * Stand-in for the CUA client library (not available here): helpers for DateTimePeriod.
 */
package selveria.cfmu.common.iem;

/**
 * Creates DateTimePeriods.
 */
public class DateTimePeriodHelperBase {

    protected DateTimePeriodHelperBase() {
    }

    public static DateTimePeriod createDateTimePeriod(long start, long end) {
        DateTimePeriod period = new DateTimePeriod();
        period.setStart(start);
        period.setEnd(end);
        return period;
    }
}
