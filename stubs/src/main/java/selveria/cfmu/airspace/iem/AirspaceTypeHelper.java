/*
 * Stand-in for the CUA client library (not available here): helpers for airspace types.
 */
package selveria.cfmu.airspace.iem;

/**
 * Questions about airspace types.
 */
public final class AirspaceTypeHelper {

    private AirspaceTypeHelper() {
    }

    /**
     * @return true if the type is a part of an information region
     */
    public static boolean isPIR(AirspaceType type) {
        return type == AirspaceType.PIR;
    }
}
