package selveria.cfmu.chmi.util;

import selveria.cfmu.cua.domain.Altitude;

import java.util.Comparator;

/**
 * Orders altitudes from the lowest flight level to the highest; null first.
 */
public class AltitudeComparator implements Comparator<Altitude> {

    @Override
    public int compare(Altitude a1, Altitude a2) {
        if (a1 == null || a2 == null) {
            return a1 == a2 ? 0 : (a1 == null ? -1 : 1);
        }
        return Integer.compare(a1.getValue(), a2.getValue());
    }
}
