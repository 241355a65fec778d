/*
 * Sorts airspace headers by their business ids, using the null-first alphabetical order of
 * BidComparator.
 */
package selveria.cfmu.chmi.ciam.comparator;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;

import java.util.Comparator;

/**
 * Orders airspace headers by business id.
 */
public class AirspaceHeaderComparator implements Comparator<AirspaceHeader> {

    /**
     * The comparator holds no state, so one shared instance serves every comparison.
     */
    private static final BidComparator BIDS = new BidComparator();

    @Override
    public int compare(AirspaceHeader a1, AirspaceHeader a2) {
        return BIDS.compare(EnvObjectHeaderHelper.getBusinessId(a1), EnvObjectHeaderHelper.getBusinessId(a2));
    }
}
