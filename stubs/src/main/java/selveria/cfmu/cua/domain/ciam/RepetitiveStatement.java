/*
 * Stand-in for the CUA client library (not available here): FUA domain, a repetitive allocation.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.cua.domain.ExtSpecialDayTimeTable;

/**
 * An allocation an AMC repeats: its applicability (the validity time frame and the days of
 * the week it applies to) and the allocation itself, held by the subclass.
 */
public abstract class RepetitiveStatement {

    private String uid;
    private String bid;
    private UnitHeader amcId;
    private ExtSpecialDayTimeTable applicability;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public UnitHeader getAmcId() {
        return amcId;
    }

    public void setAmcId(UnitHeader amcId) {
        this.amcId = amcId;
    }

    public ExtSpecialDayTimeTable getApplicability() {
        return applicability;
    }

    public void setApplicability(ExtSpecialDayTimeTable applicability) {
        this.applicability = applicability;
    }
}
