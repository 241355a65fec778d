/*
 * Stand-in for the CUA client library (not available here): FUA domain, a FUA/EU restriction defined for an RSA.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.EnvObjectHeader;

/**
 * A FUA/EU restriction (or restriction group, with its members as children) defined for an RSA,
 * and whether it is active by default when the RSA is allocated.
 */
public class FuaRestrictionWithDefaultActive {

    private EnvObjectHeader fuaRestrictionOrGroup;
    private boolean defaultActive;
    private EnvObjectHeader[] children = new EnvObjectHeader[0];

    public EnvObjectHeader getFuaRestrictionOrGroup() {
        return fuaRestrictionOrGroup;
    }

    public void setFuaRestrictionOrGroup(EnvObjectHeader fuaRestrictionOrGroup) {
        this.fuaRestrictionOrGroup = fuaRestrictionOrGroup;
    }

    public boolean getDefaultActive() {
        return defaultActive;
    }

    public void setDefaultActive(boolean defaultActive) {
        this.defaultActive = defaultActive;
    }

    public EnvObjectHeader[] getChildren() {
        return children;
    }

    public void setChildren(EnvObjectHeader[] children) {
        this.children = children;
    }
}
