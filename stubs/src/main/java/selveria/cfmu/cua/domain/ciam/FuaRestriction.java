/*
 * Stand-in for the CUA client library (not available here): FUA domain, a FUA/EU restriction activated with an RSA.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.EnvObjectHeader;

/**
 * A FUA/EU restriction (RS) or restriction group (RSG) attached to an RSA allocation, activated
 * or not; a group lists its member restrictions as children.
 */
public class FuaRestriction {

    private EnvObjectHeader fuaRestrictionOrGroup;
    private boolean activate;
    private String remark;
    private Boolean confirmed;
    private FuaRestriction[] children = new FuaRestriction[0];

    public EnvObjectHeader getFuaRestrictionOrGroup() {
        return fuaRestrictionOrGroup;
    }

    public void setFuaRestrictionOrGroup(EnvObjectHeader fuaRestrictionOrGroup) {
        this.fuaRestrictionOrGroup = fuaRestrictionOrGroup;
    }

    public boolean getActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return whether the restriction is confirmed; null when never set (see {@link #isConfirmedNull()}).
     */
    public Boolean getConfirmed() {
        return confirmed;
    }

    public boolean isConfirmedNull() {
        return confirmed == null;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public FuaRestriction[] getChildren() {
        return children;
    }

    public void setChildren(FuaRestriction[] children) {
        this.children = children;
    }

    /**
     * @return a deep copy of this restriction and its children (the header is shared).
     */
    public FuaRestriction copy() {
        FuaRestriction copy = new FuaRestriction();
        copy.fuaRestrictionOrGroup = fuaRestrictionOrGroup;
        copy.activate = activate;
        copy.remark = remark;
        copy.confirmed = confirmed;
        copy.children = copy(children);
        return copy;
    }

    /**
     * @return deep copies of the given restrictions, null for null.
     */
    static FuaRestriction[] copy(FuaRestriction[] restrictions) {
        if (restrictions == null) {
            return null;
        }
        FuaRestriction[] copies = new FuaRestriction[restrictions.length];
        for (int i = 0; i < restrictions.length; i++) {
            copies[i] = (restrictions[i] == null) ? null : restrictions[i].copy();
        }
        return copies;
    }
}
