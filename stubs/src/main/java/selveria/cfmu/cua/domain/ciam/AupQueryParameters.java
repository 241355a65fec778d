/*
 * Stand-in for the CUA client library (not available here): FUA domain, criteria of a use plan query.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.cua.domain.Period;

/**
 * What to look for when querying AUPs or UUPs: AMC ids (comma separated, "*" for all), a
 * period they must overlap, and the AUP group or UUP group context.
 */
public class AupQueryParameters {

    private String amcIdPattern;
    private Period referencePeriod;
    private String aupGroupId;
    private String uupGroupIdContext;

    public String getAmcIdPattern() {
        return amcIdPattern;
    }

    public void setAmcIdPattern(String amcIdPattern) {
        this.amcIdPattern = amcIdPattern;
    }

    public Period getReferencePeriod() {
        return referencePeriod;
    }

    public void setReferencePeriod(Period referencePeriod) {
        this.referencePeriod = referencePeriod;
    }

    public String getAupGroupId() {
        return aupGroupId;
    }

    public void setAupGroupId(String aupGroupId) {
        this.aupGroupId = aupGroupId;
    }

    public String getUupGroupIdContext() {
        return uupGroupIdContext;
    }

    public void setUupGroupIdContext(String uupGroupIdContext) {
        this.uupGroupIdContext = uupGroupIdContext;
    }
}
