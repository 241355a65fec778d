/*
 * Orders CDR allocations by a chain of keys: route, from point, to point, start time, end time,
 * then flight levels. A key is compared only when every earlier key ties, so the first difference
 * decides. Null allocations and null level ranges sort first.
 */
package selveria.cfmu.chmi.ciam.comparator;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.chmi.util.AltitudeComparator;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.Comparator;

/**
 * Orders CDR allocations by route, from point, to point (business ids), then start time, end time,
 * lower and upper flight level.
 */
public class CdrAllocationComparator implements Comparator<CdrAllocation> {

    /**
     * Package-visible so that other comparators in this package can reuse the same id and altitude
     * ordering.
     */
    static final BidComparator BIDS = new BidComparator();
    static final AltitudeComparator ALTITUDES = new AltitudeComparator();

    @Override
    public int compare(CdrAllocation c1, CdrAllocation c2) {
        if (c1 == null || c2 == null) {
            return c1 == c2 ? 0 : (c1 == null ? -1 : 1);
        }
        // The route decides first: allocations on routes "UN1" and "UN2" are ordered by route
        // alone, whatever their points or times.
        int result = BIDS.compare(EnvObjectHeaderHelper.getBusinessId(c1.getRoute()),
                                  EnvObjectHeaderHelper.getBusinessId(c2.getRoute()));
        if (result == 0) {
            result = BIDS.compare(EnvObjectHeaderHelper.getBusinessId(c1.getFromPoint()),
                                  EnvObjectHeaderHelper.getBusinessId(c2.getFromPoint()));
        }
        if (result == 0) {
            result = BIDS.compare(EnvObjectHeaderHelper.getBusinessId(c1.getToPoint()),
                                  EnvObjectHeaderHelper.getBusinessId(c2.getToPoint()));
        }
        if (result == 0) {
            result = DateHelper.compare(c1.getStartTime(), c2.getStartTime());
        }
        if (result == 0) {
            result = DateHelper.compare(c1.getEndTime(), c2.getEndTime());
        }
        if (result == 0) {
            result = compareLevels(c1.getFlRange(), c2.getFlRange());
        }
        return result;
    }

    /** Orders flight level ranges by lower then upper level; null first. */
    static int compareLevels(AltitudeRange r1, AltitudeRange r2) {
        if (r1 == null || r2 == null) {
            return r1 == r2 ? 0 : (r1 == null ? -1 : 1);
        }
        int result = ALTITUDES.compare(r1.getMin(), r2.getMin());
        // The upper levels are compared only when the lower levels are equal; for example, ranges
        // 100–200 and 100–300 are ordered by their upper levels.
        return result != 0 ? result : ALTITUDES.compare(r1.getMax(), r2.getMax());
    }
}
