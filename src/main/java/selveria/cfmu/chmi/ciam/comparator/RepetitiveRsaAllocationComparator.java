package selveria.cfmu.chmi.ciam.comparator;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.Comparator;

/**
 * Orders repetitive RSA allocations by their RSA allocations: RSA business id, start time, end time,
 * lower and upper flight level.
 */
public class RepetitiveRsaAllocationComparator implements Comparator<RepetitiveRsaAllocation> {

    @Override
    public int compare(RepetitiveRsaAllocation r1, RepetitiveRsaAllocation r2) {
        if (r1 == null || r2 == null) {
            return r1 == r2 ? 0 : (r1 == null ? -1 : 1);
        }
        return compareRsas(r1.getRsaAllocation(), r2.getRsaAllocation());
    }

    /**
     * Orders RSA allocations by RSA business id, start time, end time, lower and upper flight level; null first.
     */
    public static int compareRsas(RsaAllocation a1, RsaAllocation a2) {
        if (a1 == null || a2 == null) {
            return a1 == a2 ? 0 : (a1 == null ? -1 : 1);
        }
        int result = CdrAllocationComparator.BIDS.compare(EnvObjectHeaderHelper.getBusinessId(a1.getRsa()),
                                                          EnvObjectHeaderHelper.getBusinessId(a2.getRsa()));
        if (result == 0) {
            result = DateHelper.compare(a1.getStartTime(), a2.getStartTime());
        }
        if (result == 0) {
            result = DateHelper.compare(a1.getEndTime(), a2.getEndTime());
        }
        if (result == 0) {
            result = CdrAllocationComparator.compareLevels(a1.getFlRange(), a2.getFlRange());
        }
        return result;
    }
}
