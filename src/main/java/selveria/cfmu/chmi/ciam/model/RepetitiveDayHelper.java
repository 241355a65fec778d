package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.cua.domain.Period;

/**
 * Builds the day/time pattern of a repetitive statement's applicability.
 */
public final class RepetitiveDayHelper {

    private RepetitiveDayHelper() {
    }

    /**
     * @param day         the day(s) the statement applies on
     * @param timesOfDay  the daily window (only the UTC times of day of its start and end count); null for the whole day
     * @return the time pattern "&lt;day code&gt; &lt;HHmm&gt;-&lt;HHmm&gt;", e.g. "MON-SUN 0000-2400" or "TUE 0800-1200"
     */
    public static String getPeriod(RepetitiveDay day, Period timesOfDay) {
        if (timesOfDay == null) {
            return day.getCode() + " 0000-2400";
        }
        DateTimeFormat hhmm = new DateTimeFormat("HHmm");
        String end = hhmm.format(timesOfDay.getEnd());
        if ("0000".equals(end) && timesOfDay.getEnd().getTime() > timesOfDay.getStart().getTime()) {
            end = "2400";
        }
        return day.getCode() + " " + hhmm.format(timesOfDay.getStart()) + "-" + end;
    }
}
