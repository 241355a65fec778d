package selveria.cfmu.chmi.util;

import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.env.DataReleaseType;
import selveria.cfmu.cua.domain.env.process.DRs;
import selveria.cfmu.cua.domain.env.process.MDR;

/**
 * AIRAC cycles: 28-day periods; cycle 2401 began on 2024-01-25 00:00 UTC.
 */
public final class AiracHelper {

    /** Length of an AIRAC cycle in milliseconds. */
    public static final long AIRAC_LENGTH = 28L * 24 * 60 * 60 * 1000;

    /** Start of AIRAC cycle 2401 (2024-01-25 00:00 UTC), epoch milliseconds. */
    public static final long AIRAC_REFERENCE = 1706140800000L;

    /**
     * Gives the data release to use for a date.
     */
    public interface DataReleaseProvider {

        /**
         * @return the data release in force at date
         */
        ChmiDataRelease getDataRelease(DateTime date);
    }

    private AiracHelper() {
    }

    /**
     * @param date a date-time; null means now
     * @return the AIRAC cycle containing date, start included, end excluded
     */
    public static Period getAiracPeriod(DateTime date) {
        long time = date != null ? date.getTime() : System.currentTimeMillis();
        long start = AIRAC_REFERENCE + Math.floorDiv(time - AIRAC_REFERENCE, AIRAC_LENGTH) * AIRAC_LENGTH;
        return PeriodHelper.createPeriod(start, start + AIRAC_LENGTH);
    }

    /**
     * Tells whether a date lies in the AIRAC cycles of the OPS and PREOPS major data releases.
     *
     * @param drs  all data releases
     * @param date the date, epoch milliseconds
     * @return true if date lies between the start of the earliest and the end of the latest such cycle
     */
    public static boolean checkDateOpsPreopsRange(DRs drs, long date) {
        if (drs == null || drs.getMdrs() == null) {
            return false;
        }
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (MDR mdr : drs.getMdrs()) {
            if ((mdr.getReleaseStatus() == DataReleaseType.OPS || mdr.getReleaseStatus() == DataReleaseType.PREOPS)
                    && mdr.getReleaseId() != null && mdr.getReleaseId().getReleaseDate() != null) {
                Period airac = getAiracPeriod(mdr.getReleaseId().getReleaseDate());
                start = Math.min(start, airac.getStart().getTime());
                end = Math.max(end, airac.getEnd().getTime());
            }
        }
        return date >= start && date < end;
    }
}
