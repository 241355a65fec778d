/*
 * Pins the date behaviour that AiracHelper, PeriodHelper and DateUtil must keep, using only fixed
 * UTC instants so the outcome does not depend on when or where the test runs. Each check compares
 * epoch milliseconds from getTime, so it does not rely on DateTime equality.
 */
package selveria.cfmu.chmi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;

/**
 * The date rules the tasks rest on: AIRAC cycles, period bounds and day arithmetic in UTC.
 */
public class DateRulesTest {

    /**
     * Builds a DateTime from ISO-8601 text with a Z suffix, so every expected and actual instant
     * is in UTC.
     */
    private static DateTime utc(String iso) {
        return DateHelper.createDateTime(java.time.Instant.parse(iso).toEpochMilli());
    }

    @Test
    public void airacCyclesAre28DaysFromCycle2401() {
        // 2024-01-25 plus 28 days gives 2024-02-22, so the reference cycle spans exactly 28 days.
        Period first = AiracHelper.getAiracPeriod(utc("2024-01-25T00:00:00Z"));
        assertEquals(utc("2024-01-25T00:00:00Z").getTime(), first.getStart().getTime());
        assertEquals(utc("2024-02-22T00:00:00Z").getTime(), first.getEnd().getTime());
        // the last minute of a cycle still belongs to it, the switch time to the next one
        assertEquals(first.getStart().getTime(), AiracHelper.getAiracPeriod(utc("2024-02-21T23:59:00Z")).getStart().getTime());
        // Later cycles must line up with the reference: 2024-01-25 to 2026-11-26 is 366 + 365 +
        // 305 = 1036 days, which is 37 cycles of 28 days.
        assertEquals(first.getEnd().getTime(), AiracHelper.getAiracPeriod(utc("2024-02-22T00:00:00Z")).getStart().getTime());
        // 2026-12-10 lies in the cycle that began 2026-11-26 (2413)
        assertEquals(utc("2026-11-26T00:00:00Z").getTime(), AiracHelper.getAiracPeriod(utc("2026-12-10T12:00:00Z")).getStart().getTime());
        // before the reference cycle
        assertEquals(utc("2023-12-28T00:00:00Z").getTime(), AiracHelper.getAiracPeriod(utc("2024-01-24T23:00:00Z")).getStart().getTime());
    }

    @Test
    public void periodBoundsAreStartInclusiveAndEndExclusiveUnlessInclusive() {
        Period p = PeriodHelper.createPeriod(utc("2026-12-10T06:00:00Z"), utc("2026-12-11T06:00:00Z"));
        assertTrue(PeriodHelper.contains(p, p.getStart()));
        assertFalse(PeriodHelper.contains(p, p.getEnd()));
        assertTrue(PeriodHelper.containsInclusive(p, p.getEnd()));
        // One minute before the start is still outside, so the inclusive check widens only the end
        // bound.
        assertFalse(PeriodHelper.containsInclusive(p, utc("2026-12-10T05:59:00Z")));
    }

    @Test
    public void dayArithmeticIsUtc() {
        DateTime t = utc("2026-12-10T17:45:00Z");
        // These expectations hold only if DateUtil counts days in UTC and not in the JVM's default
        // zone.
        assertEquals(utc("2026-12-10T00:00:00Z").getTime(), DateUtil.getStartOfDay(t).getTime());
        assertEquals(utc("2026-12-11T17:45:00Z").getTime(), DateUtil.getDayAfter(t).getTime());
        assertEquals(utc("2026-12-09T17:45:00Z").getTime(), DateUtil.getDayBefore(t).getTime());
        // getDate keeps the day of t and replaces only its time of day with 06:30.
        assertEquals(utc("2026-12-10T06:30:00Z").getTime(), DateUtil.getDate(t, "06:30").getTime());
        assertEquals(17, DateUtil.getTimeOfDay(t).getHour());
        assertEquals(45, DateUtil.getTimeOfDay(t).getMinute());
        Period day = PeriodHelper.createPeriod(utc("2026-12-10T06:00:00Z"), utc("2026-12-11T06:00:00Z"));
        // Starting at 06:00 and ending at 17:45 keeps the range inside the day from 06:00 to
        // 06:00, while a 05:00 start lies one hour before the reference.
        assertTrue(DateUtil.timeRangeFitsInRef(PeriodHelper.createPeriod(day.getStart(), t), day));
        assertFalse(DateUtil.timeRangeFitsInRef(PeriodHelper.createPeriod(utc("2026-12-10T05:00:00Z"), t), day));
    }

    /**
     * The text "0630" has no colon, so parseTime must refuse it with a NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void badTimeTextIsRefused() {
        DateUtil.parseTime("0630");
    }
}
