/*
 * Stand-in for the CUA client library (not available here): a date of an extended period.
 */
package selveria.cfmu.cua.domain;

/**
 * A bound of an extended period, given as a concrete date-time.
 */
public class ExtendedDate {

    private DateTime concrete;

    public DateTime getConcrete() {
        return concrete;
    }

    public void setConcrete(DateTime concrete) {
        this.concrete = concrete;
    }
}
