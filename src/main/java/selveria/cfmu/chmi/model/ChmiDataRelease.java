package selveria.cfmu.chmi.model;

import selveria.cfmu.cua.domain.env.DataReleaseKind;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.process.MDR;

/**
 * A data release as the CHMI shows it: the CUA data release and the major data release (MDR) it belongs to.
 */
public class ChmiDataRelease {

    private final DataRelease cuaDataRelease;
    private final MDR mdr;
    private final DataRelease cuaMajorDataRelease;

    /**
     * @param cuaDataRelease the CUA data release
     * @param mdr            the major data release it belongs to, may be null
     */
    public ChmiDataRelease(DataRelease cuaDataRelease, MDR mdr) {
        this.cuaDataRelease = cuaDataRelease;
        this.mdr = mdr;
        if (mdr == null) {
            this.cuaMajorDataRelease = cuaDataRelease;
        } else {
            // the major data release, as the CUA server identifies it
            this.cuaMajorDataRelease = new DataRelease();
            this.cuaMajorDataRelease.setId(mdr.getDrId());
            this.cuaMajorDataRelease.setKind(DataReleaseKind.MAJOR);
            this.cuaMajorDataRelease.setLevel(mdr.getReleaseStatus());
        }
    }

    /** @return the CUA data release */
    public DataRelease getCuaDataRelease() {
        return cuaDataRelease;
    }

    /** @return the major data release this one belongs to, as a CUA data release */
    public DataRelease getCuaMajorDataRelease() {
        return cuaMajorDataRelease;
    }

    /** @return the major data release (release date, OPS/PREOPS status), or null when unknown */
    public MDR getMdr() {
        return mdr;
    }
}
