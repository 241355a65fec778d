/*
 * Stand-in for the CUA client library (not available here): the identification of a released data release.
 */
package selveria.cfmu.cua.domain.env.process;

import selveria.cfmu.cua.domain.DateTime;

/**
 * Identification of a released data release: when it was released.
 */
public class ReleaseId {

    private DateTime releaseDate;

    public DateTime getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(DateTime releaseDate) {
        this.releaseDate = releaseDate;
    }
}
