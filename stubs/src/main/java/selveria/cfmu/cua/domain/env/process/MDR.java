/*
 * Stand-in for the CUA client library (not available here): a major data release.
 */
package selveria.cfmu.cua.domain.env.process;

import selveria.cfmu.cua.domain.env.DataReleaseType;

/**
 * A major data release: its id, release identification and release status.
 */
public class MDR {

    private String drId;
    private ReleaseId releaseId;
    private DataReleaseType releaseStatus;

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    public ReleaseId getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(ReleaseId releaseId) {
        this.releaseId = releaseId;
    }

    public DataReleaseType getReleaseStatus() {
        return releaseStatus;
    }

    public void setReleaseStatus(DataReleaseType releaseStatus) {
        this.releaseStatus = releaseStatus;
    }
}
