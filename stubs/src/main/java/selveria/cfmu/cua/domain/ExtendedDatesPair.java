/*
 * Stand-in for the CUA client library (not available here): the two bounds of an extended period.
 */
package selveria.cfmu.cua.domain;

/**
 * The "with effect from" and "till" bounds of an extended period.
 */
public class ExtendedDatesPair {

    private ExtendedDate wef;
    private ExtendedDate til;

    public ExtendedDate getWef() {
        return wef;
    }

    public void setWef(ExtendedDate wef) {
        this.wef = wef;
    }

    public ExtendedDate getTil() {
        return til;
    }

    public void setTil(ExtendedDate til) {
        this.til = til;
    }
}
