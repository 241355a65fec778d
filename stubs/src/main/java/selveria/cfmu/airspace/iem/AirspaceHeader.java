/*
 * Stand-in for the CUA client library (not available here): the header of an airspace.
 */
package selveria.cfmu.airspace.iem;

/**
 * Identifies an airspace (RSA, FIR, UIR...) and gives its type.
 */
public class AirspaceHeader extends EnvObjectHeader {

    private AirspaceType airspaceType;

    public AirspaceType getAirspaceType() {
        return airspaceType;
    }

    public void setAirspaceType(AirspaceType airspaceType) {
        this.airspaceType = airspaceType;
    }
}
