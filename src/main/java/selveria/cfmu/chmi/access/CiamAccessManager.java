/*
 * Holds what the user may do in CIAM as a fixed set of flags plus the user's own unit. The
 * constructor sets them once and the getters only return them. Nothing here derives one flag from
 * another, so any combination the caller passes is kept as given.
 */
package selveria.cfmu.chmi.access;

import selveria.cfmu.airspace.iem.UnitHeader;

/**
 * What the user may do in CIAM, computed from the profile's permissions at start.
 */
public class CiamAccessManager {

    private final boolean accessToCiam;
    private final boolean cadf;
    private final boolean amc;
    private final boolean fmp;
    private final boolean milo;
    private final UnitHeader ownUnit;
    private final boolean createAup;
    private final boolean editAup;
    private final boolean viewAup;
    private final boolean editRepetitives;
    private final boolean viewASMonitor;
    private final boolean publishAups;

    /**
     * All twelve arguments are positional and eleven are booleans, so swapping two at a call site
     * still compiles; the argument order must follow the parameter list exactly.
     */
    public CiamAccessManager(boolean accessToCiam, boolean cadf, boolean amc, boolean fmp, boolean milo,
                             UnitHeader ownUnit, boolean createAup, boolean editAup, boolean viewAup,
                             boolean editRepetitives, boolean viewASMonitor, boolean publishAups) {
        this.accessToCiam = accessToCiam;
        this.cadf = cadf;
        this.amc = amc;
        this.fmp = fmp;
        this.milo = milo;
        // Stored without a null check; a user acting for no unit gets null back from getOwnUnit.
        this.ownUnit = ownUnit;
        this.createAup = createAup;
        this.editAup = editAup;
        this.viewAup = viewAup;
        this.editRepetitives = editRepetitives;
        this.viewASMonitor = viewASMonitor;
        this.publishAups = publishAups;
    }

    /**
     * This flag is not combined with the others, so canCreateAup and the other permission getters
     * can return true even when this returns false.
     */
    public boolean hasAccessToCiam() {
        return accessToCiam;
    }

    public boolean isCadf() {
        return cadf;
    }

    public boolean isAmc() {
        return amc;
    }

    public boolean isFmp() {
        return fmp;
    }

    public boolean isMilo() {
        return milo;
    }

    /** @return the user's own unit (AMC), or null when the user acts for no unit */
    public UnitHeader getOwnUnit() {
        return ownUnit;
    }

    public boolean canCreateAup() {
        return createAup;
    }

    public boolean canEditAup() {
        return editAup;
    }

    public boolean canViewAup() {
        return viewAup;
    }

    public boolean canEditRepetitives() {
        return editRepetitives;
    }

    public boolean canViewASMonitor() {
        return viewASMonitor;
    }

    public boolean canPublishAups() {
        return publishAups;
    }
}
