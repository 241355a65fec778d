/*
 * Stand-in for the CUA client library (not available here): the header of a repetitive statement.
 */
package selveria.cfmu.airspace.iem.fua;

import selveria.cfmu.airspace.iem.EnvObjectHeader;

/**
 * Identifies a repetitive statement and gives its kind.
 */
public class RepetitiveAupHeader extends EnvObjectHeader {

    private RepetitiveAupType repetitiveType;

    public void setRepetitiveType(RepetitiveAupType repetitiveType) {
        this.repetitiveType = repetitiveType;
    }
}
