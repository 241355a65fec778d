/*
 * Stand-in for the CUA client library (not available here): the FUA restriction query parameters.
 */
package selveria.cfmu.cua.domain.env.rs;

import selveria.cfmu.cua.domain.Period;

/**
 * Parameters of a FUA restriction (RS) query: business id pattern and reference period.
 */
public class RsQueryParameters {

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
