/*
 * Stand-in for the CUA client library (not available here): FUA domain, an RSA allocation statement.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.cua.domain.env.AupCategory;

/**
 * An RSA (restricted/segregated airspace) allocated in a time slice and level band; also used
 * for the RSA availabilities an AMC may allocate. Its FUA restrictions are activated with it.
 */
public class RsaAllocation extends AupStatement {

    private AirspaceHeader rsa;
    private AupCategory aupCategory;
    private Boolean flexibleUse;
    private Boolean fuaLevel1;
    private Boolean fuaLevel2;
    private Boolean fuaLevel3;
    private String respUnit;
    private Boolean fbz;
    private String ownerRsaId;
    private Boolean expandAbove;
    private Boolean expandBelow;
    private FuaRestriction[] fuaRestrictions = new FuaRestriction[0];
    private LinkedCdrConfirmationStatus confirmationStatus;

    public AirspaceHeader getRsa() {
        return rsa;
    }

    public void setRsa(AirspaceHeader rsa) {
        this.rsa = rsa;
    }

    public AupCategory getAupCategory() {
        return aupCategory;
    }

    public void setAupCategory(AupCategory aupCategory) {
        this.aupCategory = aupCategory;
    }

    public Boolean getFlexibleUse() {
        return flexibleUse;
    }

    public void setFlexibleUse(Boolean flexibleUse) {
        this.flexibleUse = flexibleUse;
    }

    public Boolean getFuaLevel1() {
        return fuaLevel1;
    }

    public void setFuaLevel1(Boolean fuaLevel1) {
        this.fuaLevel1 = fuaLevel1;
    }

    public Boolean getFuaLevel2() {
        return fuaLevel2;
    }

    public void setFuaLevel2(Boolean fuaLevel2) {
        this.fuaLevel2 = fuaLevel2;
    }

    public Boolean getFuaLevel3() {
        return fuaLevel3;
    }

    public void setFuaLevel3(Boolean fuaLevel3) {
        this.fuaLevel3 = fuaLevel3;
    }

    public String getRespUnit() {
        return respUnit;
    }

    public void setRespUnit(String respUnit) {
        this.respUnit = respUnit;
    }

    /**
     * @return whether this RSA is a flight buffer zone of the RSA {@link #getOwnerRsaId()}; null when unknown.
     */
    public Boolean getFbz() {
        return fbz;
    }

    public boolean isFbzNull() {
        return fbz == null;
    }

    public void setFbz(Boolean fbz) {
        this.fbz = fbz;
    }

    /**
     * @return the uid of the RSA owning this buffer zone.
     */
    public String getOwnerRsaId() {
        return ownerRsaId;
    }

    public Boolean getExpandAbove() {
        return expandAbove;
    }

    public boolean isExpandAboveNull() {
        return expandAbove == null;
    }

    public Boolean getExpandBelow() {
        return expandBelow;
    }

    public boolean isExpandBelowNull() {
        return expandBelow == null;
    }

    public FuaRestriction[] getFuaRestrictions() {
        return fuaRestrictions;
    }

    public void setFuaRestrictions(FuaRestriction[] fuaRestrictions) {
        this.fuaRestrictions = fuaRestrictions;
    }

    /**
     * @return how many of the CDRs and FUA restrictions linked to this RSA are confirmed.
     */
    public LinkedCdrConfirmationStatus getConfirmationStatus() {
        return confirmationStatus;
    }

    public void setConfirmationStatus(LinkedCdrConfirmationStatus confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    /**
     * @return a deep copy: times, level band and FUA restrictions are copied, headers are shared.
     */
    public RsaAllocation copy() {
        RsaAllocation copy = new RsaAllocation();
        copyTo(copy);
        copy.rsa = rsa;
        copy.aupCategory = aupCategory;
        copy.flexibleUse = flexibleUse;
        copy.fuaLevel1 = fuaLevel1;
        copy.fuaLevel2 = fuaLevel2;
        copy.fuaLevel3 = fuaLevel3;
        copy.respUnit = respUnit;
        copy.fbz = fbz;
        copy.ownerRsaId = ownerRsaId;
        copy.expandAbove = expandAbove;
        copy.expandBelow = expandBelow;
        copy.fuaRestrictions = FuaRestriction.copy(fuaRestrictions);
        copy.confirmationStatus = confirmationStatus;
        return copy;
    }
}
