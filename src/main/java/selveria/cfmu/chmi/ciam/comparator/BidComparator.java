/*
 * Orders business-id strings by String.compareTo, with null before any non-null id.
 */
package selveria.cfmu.chmi.ciam.comparator;

import java.util.Comparator;

/**
 * Orders business ids alphabetically; null first.
 */
public class BidComparator implements Comparator<String> {

    @Override
    public int compare(String bid1, String bid2) {
        if (bid1 == null || bid2 == null) {
            // For example, (null, "A") gives -1, ("A", null) gives 1 and (null, null) gives 0.
            return bid1 == bid2 ? 0 : (bid1 == null ? -1 : 1);
        }
        return bid1.compareTo(bid2);
    }
}
