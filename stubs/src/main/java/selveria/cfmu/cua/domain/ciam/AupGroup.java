/*
 * Stand-in for the CUA client library (not available here): FUA domain, an AUP/UUP group.
 */
package selveria.cfmu.cua.domain.ciam;

import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.cua.domain.DateTime;

/**
 * A group of use plans of one day: the operational one or a simulation (AUP groups are
 * baselines, UUP groups updates).
 */
public class AupGroup {

    private String aupGroupId;
    private String name;
    private AUPType groupType;
    private DateTime startTime;
    private char simulationId;
    private String note;

    public String getAupGroupId() {
        return aupGroupId;
    }

    public void setAupGroupId(String aupGroupId) {
        this.aupGroupId = aupGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AUPType getGroupType() {
        return groupType;
    }

    public void setGroupType(AUPType groupType) {
        this.groupType = groupType;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the simulation letter, ' ' for the operational group.
     */
    public char getSimulationId() {
        return simulationId;
    }

    public void setSimulationId(char simulationId) {
        this.simulationId = simulationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
