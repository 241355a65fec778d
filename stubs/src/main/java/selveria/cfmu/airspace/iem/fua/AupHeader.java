/*
 * Stand-in for the CUA client library (not available here): the header of a use plan (AUP or UUP).
 */
package selveria.cfmu.airspace.iem.fua;

import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.common.iem.DateTimePeriod;

/**
 * Identifies a use plan and gives its AMC, status, validity and last update (epoch milliseconds).
 * update is true for a UUP, false for an AUP.
 */
public class AupHeader extends EnvObjectHeader {

    private boolean update;
    private UnitHeader amcId;
    private AupStatus status;
    private DateTimePeriod validity;
    private long lastUpdate;

    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public UnitHeader getAmcId() {
        return amcId;
    }

    public void setAmcId(UnitHeader amcId) {
        this.amcId = amcId;
    }

    public AupStatus getStatus() {
        return status;
    }

    public void setStatus(AupStatus status) {
        this.status = status;
    }

    public DateTimePeriod getValidity() {
        return validity;
    }

    public void setValidity(DateTimePeriod validity) {
        this.validity = validity;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
