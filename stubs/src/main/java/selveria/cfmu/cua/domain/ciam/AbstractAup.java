/*
 * Stand-in for the CUA client library (not available here): FUA domain, what AUP and UUP have in common.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;

/**
 * A use plan (AUP or UUP) of one AMC: its validity period cut into states (one per AIRAC
 * sub-period) that hold the RSA and CDR statements.
 */
public abstract class AbstractAup {

    private String uid;
    private String bid;
    private Period validity;
    private AupStatus status;
    private DateTime lastUpdate;
    private String remark;
    private String note;
    private boolean nihil;
    private boolean expanded;
    private boolean sentToAme;
    private AupState[] states = new AupState[0];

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

    public Period getValidity() {
        return validity;
    }

    public void setValidity(Period validity) {
        this.validity = validity;
    }

    public AupStatus getStatus() {
        return status;
    }

    public void setStatus(AupStatus status) {
        this.status = status;
    }

    public DateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getNihil() {
        return nihil;
    }

    public void setNihil(boolean nihil) {
        this.nihil = nihil;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getSentToAme() {
        return sentToAme;
    }

    public void setSentToAme(boolean sentToAme) {
        this.sentToAme = sentToAme;
    }

    public AupState[] getStates() {
        return states;
    }

    public void setStates(AupState[] states) {
        this.states = states;
    }
}
