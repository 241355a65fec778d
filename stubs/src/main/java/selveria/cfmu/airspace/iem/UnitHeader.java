/*
 * Stand-in for the CUA client library (not available here): the header of a unit.
 */
package selveria.cfmu.airspace.iem;

/**
 * Identifies a unit (AMC, FMP) and gives its type.
 */
public class UnitHeader extends EnvObjectHeader {

    private UnitType unitType;

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }
}
