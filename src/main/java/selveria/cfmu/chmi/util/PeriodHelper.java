package selveria.cfmu.chmi.util;

import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;

/**
 * Creates periods and tells whether a date-time lies in a period.
 */
public final class PeriodHelper {

    private PeriodHelper() {
    }

    /**
     * @return a new period from start to end (epoch milliseconds)
     */
    public static Period createPeriod(long start, long end) {
        Period period = new Period();
        period.setStart(DateHelper.createDateTime(start));
        period.setEnd(DateHelper.createDateTime(end));
        return period;
    }

    /**
     * @return a new period from start to end; the period holds copies of the given date-times
     */
    public static Period createPeriod(DateTime start, DateTime end) {
        return createPeriod(start.getTime(), end.getTime());
    }

    /**
     * @return true if date lies in the period, start included, end excluded
     */
    public static boolean contains(Period period, DateTime date) {
        return date.getTime() >= period.getStart().getTime() && date.getTime() < period.getEnd().getTime();
    }

    /**
     * @return true if date lies in the period, start and end included
     */
    public static boolean containsInclusive(Period period, DateTime date) {
        return date.getTime() >= period.getStart().getTime() && date.getTime() <= period.getEnd().getTime();
    }
}
