/*
 * Stand-in for the CUA client library (not available here): a date format.
 */
package selveria.cfmu.cua.domain;

import java.text.SimpleDateFormat;

/**
 * Formats CUA dates with a SimpleDateFormat pattern, in UTC.
 */
public class DateFormat {

    private final SimpleDateFormat format;

    public DateFormat(String pattern) {
        format = new SimpleDateFormat(pattern);
        format.setTimeZone(DateHelper.TIME_ZONE_UTC);
    }

    public synchronized String format(AbstractDate date) {
        return format.format(new java.util.Date(date.getTime()));
    }
}
