/*
 * Stand-in for the CUA client library (not available here): FUA domain, the FUA/EU restrictions of one RSA.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.AirspaceHeader;

/**
 * An RSA and the FUA/EU restrictions defined for it.
 */
public class RsaFuaRestrictionWithDefaultActive {

    private AirspaceHeader rsa;
    private FuaRestrictionWithDefaultActive[] fuaRestrictions = new FuaRestrictionWithDefaultActive[0];

    public AirspaceHeader getRsa() {
        return rsa;
    }

    public void setRsa(AirspaceHeader rsa) {
        this.rsa = rsa;
    }

    public FuaRestrictionWithDefaultActive[] getFuaRestrictions() {
        return fuaRestrictions;
    }

    public void setFuaRestrictions(FuaRestrictionWithDefaultActive[] fuaRestrictions) {
        this.fuaRestrictions = fuaRestrictions;
    }
}
