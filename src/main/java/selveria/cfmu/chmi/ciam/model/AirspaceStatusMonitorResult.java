package selveria.cfmu.chmi.ciam.model;

import java.util.List;

/**
 * Result of an Airspace Status Monitor query: one monitor line per unit, each followed by its RSAs.
 */
public class AirspaceStatusMonitorResult implements CiamResult {

    private final List<AirspaceStatusMonitor> monitors;

    public AirspaceStatusMonitorResult(List<AirspaceStatusMonitor> monitors) {
        this.monitors = monitors;
    }

    public List<AirspaceStatusMonitor> getMonitors() {
        return monitors;
    }
}
