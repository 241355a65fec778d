/*
 * Stand-in for the CUA client library (not available here): FUA domain, what RSA and CDR statements have in common.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateTime;

/**
 * A statement of a use plan: a time slice and a flight level band, with a remark, the FIR/UIRs
 * concerned and the index the client numbers statements with before sending them.
 */
public abstract class AupStatement {

    private DateTime startTime;
    private DateTime endTime;
    private AltitudeRange flRange;
    private String remark;
    private AirspaceHeader[] firUirIds = new AirspaceHeader[0];
    private int index;

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public AltitudeRange getFlRange() {
        return flRange;
    }

    public void setFlRange(AltitudeRange flRange) {
        this.flRange = flRange;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public AirspaceHeader[] getFirUirIds() {
        return firUirIds;
    }

    public void setFirUirIds(AirspaceHeader[] firUirIds) {
        this.firUirIds = firUirIds;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Copies the common fields into another statement: times and level band are copied,
     * the FIR/UIR array is a new array holding the same headers.
     */
    protected void copyTo(AupStatement target) {
        target.startTime = (startTime == null) ? null : startTime.copy();
        target.endTime = (endTime == null) ? null : endTime.copy();
        if (flRange != null) {
            target.flRange = new AltitudeRange();
            target.flRange.setMin(flRange.getMin());
            target.flRange.setMax(flRange.getMax());
        }
        target.remark = remark;
        target.firUirIds = (firUirIds == null) ? null : firUirIds.clone();
        target.index = index;
    }
}
