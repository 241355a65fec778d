/*
 * Stand-in for the CUA client library (not available here): the unit query parameters.
 */
package selveria.cfmu.cua.domain.env.ut;

import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.cua.domain.Period;

/**
 * Parameters of a unit query: business id pattern, unit types and reference period.
 */
public class UtQueryParameters {

    private String idPattern;
    private UnitType[] typePattern;
    private Period referencePeriod;

    public String getIdPattern() {
        return idPattern;
    }

    public void setIdPattern(String idPattern) {
        this.idPattern = idPattern;
    }

    public UnitType[] getTypePattern() {
        return typePattern;
    }

    public void setTypePattern(UnitType[] typePattern) {
        this.typePattern = typePattern;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }
}
