/*
 * Stand-in for the CUA client library (not available here): an extended period.
 */
package selveria.cfmu.cua.domain;

/**
 * A period given by a pair of extended dates.
 */
public class ExtendedPeriod {

    private ExtendedDatesPair extendedDatesPair;

    public ExtendedDatesPair getExtendedDatesPair() {
        return extendedDatesPair;
    }

    public void setExtendedDatesPair(ExtendedDatesPair extendedDatesPair) {
        this.extendedDatesPair = extendedDatesPair;
    }
}
