/*
 * Stand-in for the CUA client library (not available here): helpers creating and comparing CUA dates.
 */
package selveria.cfmu.cua.domain;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Creates and compares CUA dates; every date is UTC.
 */
public final class DateHelper {

    public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

    /** 1970-01-01 00:00 UTC. */
    public static final DateTime EPOCH = new DateTime(0L);

    /** 9999-12-31 00:00 UTC, the end of unlimited periods. */
    public static final DateTime ETERNITY = new DateTime(253402214400000L);

    /** Orders dates by their instant. */
    public static final Comparator<AbstractDate> DATE_TIME_COMPARATOR = DateHelper::compare;

    private DateHelper() {
    }

    /**
     * @return the current date-time
     */
    public static DateTime createDateTime() {
        return new DateTime(System.currentTimeMillis());
    }

    public static DateTime createDateTime(long time) {
        return new DateTime(time);
    }

    public static DateTime createDateTime(java.util.Date date) {
        return new DateTime(date.getTime());
    }

    /**
     * @return the day (00:00 UTC) the given date-time falls in
     */
    public static Date createDate(DateTime dateTime) {
        Calendar cal = Calendar.getInstance(TIME_ZONE_UTC);
        cal.setTimeInMillis(dateTime.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = new Date();
        date.setTime(cal.getTimeInMillis());
        return date;
    }

    /**
     * @return negative, zero or positive as d1 is before, at or after d2; null comes first
     */
    public static int compare(AbstractDate d1, AbstractDate d2) {
        if (d1 == null || d2 == null) {
            return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
        }
        return Long.compare(d1.getTime(), d2.getTime());
    }

    public static boolean before(AbstractDate d1, AbstractDate d2) {
        return d1.getTime() < d2.getTime();
    }

    public static boolean after(AbstractDate d1, AbstractDate d2) {
        return d1.getTime() > d2.getTime();
    }
}
