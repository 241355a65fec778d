/*
 * Stand-in for the CUA client library (not available here): the FUA restriction group query parameters.
 */
package selveria.cfmu.cua.domain.env.rg;

import selveria.cfmu.cua.domain.Period;

/**
 * Parameters of a FUA restriction group (RSG) query: business id pattern and reference period.
 */
public class RgQueryParameters {

    private String idPattern;
    private Period referencePeriod;

    public String getIdPattern() {
        return idPattern;
    }

    public void setIdPattern(String idPattern) {
        this.idPattern = idPattern;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }
}
