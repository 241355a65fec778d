package selveria.cfmu.chmi.task.ciam.util;

import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.TimeOfDay;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class used to ease with Date manipulation.
 */
public final class DateUtil {
    
    /**
     * Durations in milliseconds, computed as long. ONE_DAY_IN_MSEC works out to 1000 * 60 * 60 *
     * 24 = 86,400,000.
     */
    public static final long ONE_SEC_IN_MSEC = 1000;
    public static final long ONE_MIN_IN_MSEC = ONE_SEC_IN_MSEC * 60;
    public static final long ONE_HOUR_IN_MSEC = ONE_MIN_IN_MSEC * 60;
    public static final long ONE_DAY_IN_MSEC = ONE_HOUR_IN_MSEC * 24;

    /**
     * Constructor: no op
     */
    private DateUtil() {
        // no-op
    }

    /**
     * @param dayDate
     *            a day date
     * @param timeDate
     *            a time date
     * @return date with day part of 'dayDate' and time part of 'timeDate'
     */
    public static DateTime getDate(DateTime dayDate, DateTime timeDate) {
        if (dayDate == null || timeDate == null) {
            throw new IllegalArgumentException("No argument can be null");
        }

        // Both calendars use UTC, so day and time fields are read in UTC and not in the JVM
        // default zone.
        Calendar cal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        cal.setTimeInMillis(dayDate.getTime());
        Calendar timeCal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        timeCal.setTimeInMillis(timeDate.getTime());

        // Only year and day-of-year come from dayDate. Hour, minute, second and millisecond stay
        // those of timeDate. Setting DAY_OF_YEAR last makes Calendar resolve the date from YEAR
        // and DAY_OF_YEAR, not from timeDate's leftover month and day-of-month.
        timeCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        timeCal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));

        return DateHelper.createDateTime(timeCal.getTime());
    }

    /**
     * @param dayDate
     *            a day date
     * @param timeDate
     *            a time date
     * @return date with day part of 'dayDate' and time part of 'timeDate'
     */
    public static DateTime getDate(DateTime dayDate, TimeOfDay timeDate) {
        if (dayDate == null || timeDate == null) {
            throw new IllegalArgumentException("No argument can be null");
        }

        Calendar cal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        cal.setTimeInMillis(dayDate.getTime());
        // timeCal starts at the current instant, but every field that matters is overwritten
        // below, so the result does not depend on the clock.
        Calendar timeCal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);

        timeCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        timeCal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));

        // The hour and minute are applied as UTC values. A lenient Calendar rolls out-of-range
        // values over: hour 24 with minute 0 gives 00:00 of the next day.
        timeCal.set(Calendar.HOUR_OF_DAY, timeDate.getHour());
        timeCal.set(Calendar.MINUTE, timeDate.getMinute());
        timeCal.set(Calendar.SECOND, 0);
        timeCal.set(Calendar.MILLISECOND, 0);

        return DateHelper.createDateTime(timeCal.getTime());
    }

    /**
     * @param dayDate
     *            a day date
     * @param timeString
     *            a time of the day
     * @return date with day part of 'dayDate' and time part of 'timeString'
     */
    public static DateTime getDate(DateTime dayDate, String timeString) {
        if (dayDate == null || timeString == null) {
            throw new IllegalArgumentException("No argument can be null");
        }

        // A malformed timeString makes parseTime throw NumberFormatException.
        return getDate(dayDate, parseTime(timeString));
    }

    /**
     * @param date
     *            a date
     * @return the day date after the given date
     */
    public static DateTime getDayAfter(DateTime date) {
        // This adds exactly 86,400,000 ms with no calendar involved. UTC has no daylight saving,
        // so the result keeps the same UTC clock time.
        return DateHelper.createDateTime(date.getTime() + ONE_DAY_IN_MSEC);
    }
    
    /**
     * @param date
     *            a date
     * @return the day date before the given date
     */
    public static DateTime getDayBefore(DateTime date) {
        return DateHelper.createDateTime(date.getTime() - ONE_DAY_IN_MSEC);
    }

    /**
     * @param dayDate
     *            a day date
     * @return the given 'dayDate' with the time part set to 00h00am (start of
     *         day)
     */
    public static DateTime getStartOfDay(DateTime dayDate) {
        if (dayDate == null) {
            throw new IllegalArgumentException("No argument can be null");
        }
        // Millisecond through hour are cleared and the day fields are kept. For example,
        // 17:45:30.250 UTC becomes 00:00:00.000 UTC on the same day.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(dayDate.getTime());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        return DateHelper.createDateTime(cal.getTime());
    }

    /**
     * @param dayDate
     *            a day date
     * @return the time part of the given dayDate (format: 00:00)
     */
    public static TimeOfDay getTimeOfDay(DateTime dayDate) {
        if (dayDate == null) {
            throw new IllegalArgumentException("No argument can be null");
        }
        return getTimeOfDay(dayDate.getTime());
    }
    
    /**
     * @param date
     *            a day date, in millis
     * @return the time part of the given date (format: 00:00)
     */
    public static TimeOfDay getTimeOfDay(long date) {
        // Seconds and milliseconds are dropped, so 09:59:59.999 UTC gives 09:59.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);

        TimeOfDay timeOfDay = new TimeOfDay();
        timeOfDay.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timeOfDay.setMinute(cal.get(Calendar.MINUTE));
        return timeOfDay;
    }

    /**
     * Parse the given string into a time of day.
     * 
     * @param time
     *            a time string (format: hh:mm)
     * @return a {@link TimeOfDay} object.
     */
    public static TimeOfDay parseTime(String time) {
        if (time == null) {
            throw new IllegalArgumentException("No argument can be null");
        }

        // "12:30" gives two fields. "12:30:00" gives three and "12:" gives one, because split
        // drops trailing empty strings, so both are rejected.
        String[] timeFields = time.split(":");

        if (timeFields.length != 2) {
            throw new NumberFormatException("Invalid time format, must be HH:mm, was " + time);
        }

        // Hour and minute are stored as parsed, with no range check.
        int hh = Integer.parseInt(timeFields[0]);
        int mm = Integer.parseInt(timeFields[1]);

        TimeOfDay timeOfDay = new TimeOfDay();
        timeOfDay.setHour(hh);
        timeOfDay.setMinute(mm);
        return timeOfDay;
    }
    
    /**
     * 
     * @param timeRange
     *              a potential time range (sub-range)
     * @param ref
     *              a time range
     * @return true if 'timeRange' is fully included in 'ref'
     */
    public static boolean timeRangeFitsInRef(Period timeRange, Period ref) {
        // The range fits unless it starts before ref or ends after ref. Whether equal bounds count
        // as fitting follows DateHelper.before and DateHelper.after.
        if(DateHelper.before(timeRange.getStart(), ref.getStart())) {
            return false;
        }
        if(DateHelper.after(timeRange.getEnd(), ref.getEnd())) {
            return false;
        }
        
        return true;
    }

}
