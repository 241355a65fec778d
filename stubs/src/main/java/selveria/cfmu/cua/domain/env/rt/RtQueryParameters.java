/*
 * Stand-in for the CUA client library (not available here): the route query parameters.
 */
package selveria.cfmu.cua.domain.env.rt;

import selveria.cfmu.cua.domain.Period;

/**
 * Parameters of a route query: business id pattern and reference period.
 */
public class RtQueryParameters {

    private String businessIdPattern;
    private Period referencePeriod;

    public String getBusinessIdPattern() {
        return businessIdPattern;
    }

    public void setBusinessIdPattern(String businessIdPattern) {
        this.businessIdPattern = businessIdPattern;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }
}
