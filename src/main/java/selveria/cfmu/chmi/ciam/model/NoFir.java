package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;

/**
 * The FIR/UIR entry standing for statements that lie in no FIR/UIR.
 */
public final class NoFir extends AirspaceHeader {

    /** Business id shown for the entry. */
    public static final String NAME = "NO FIR";

    private static final NoFir INSTANCE = new NoFir();

    private NoFir() {
        EnvObjectHeaderHelper.setBusinessId(this, NAME);
    }

    public static NoFir getInstance() {
        return INSTANCE;
    }
}
