package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitorResult;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.model.map.MapMonitor;
import selveria.cfmu.cua.domain.DateTime;

/**
 * The airspace status monitor screen: queries RSA allocations and plots them on the map.
 */
public interface ASMonitorQueryControllerStub extends ControllerStub {

    /** Shows the query result, computed at the given reply time. */
    void queryCompleted(AirspaceStatusMonitorResult result, DateTime replyTime);

    /** Keeps the plotted monitor and the map time (epoch milliseconds). */
    void plotted(MapMonitor monitor, long mapTime);

    /** Forgets the plotted monitor. */
    void unplotted();
}
