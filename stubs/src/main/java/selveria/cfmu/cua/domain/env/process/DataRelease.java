/*
 * Stand-in for the CUA client library (not available here): the reference to a data release.
 */
package selveria.cfmu.cua.domain.env.process;

import selveria.cfmu.cua.domain.env.DataReleaseKind;
import selveria.cfmu.cua.domain.env.DataReleaseType;

/**
 * Reference to a data release sent with each service call: its id, kind and level (OPS/PREOPS).
 */
public class DataRelease {

    private String id;
    private DataReleaseKind kind;
    private DataReleaseType level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(DataReleaseKind kind) {
        this.kind = kind;
    }

    public DataReleaseType getLevel() {
        return level;
    }

    public void setLevel(DataReleaseType level) {
        this.level = level;
    }
}
