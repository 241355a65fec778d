/*
 * Stand-in for the CUA client library (not available here): the airspace query parameters.
 */
package selveria.cfmu.cua.domain.env.as;

import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.env.AirspaceType;

/**
 * Parameters of an airspace query: business id pattern, airspace types and reference period.
 */
public class AsQueryParameters {

    private String idPattern;
    private AirspaceType[] asTypePattern;
    private Period referencePeriod;

    public String getIdPattern() {
        return idPattern;
    }

    public void setIdPattern(String idPattern) {
        this.idPattern = idPattern;
    }

    public AirspaceType[] getAsTypePattern() {
        return asTypePattern;
    }

    public void setAsTypePattern(AirspaceType[] asTypePattern) {
        this.asTypePattern = asTypePattern;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }
}
