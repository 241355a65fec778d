package selveria.cfmu.chmi.model.map;

import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;

/**
 * The map: plots AUP proxies and monitors, and shows one time.
 */
public interface MapComponent {

    /** Returns the factory of the CIAM map objects. */
    CiamFactory getCiamFactory();

    /** Creates an empty map proxy for the given AUP/UUP. */
    IMapAUP createAUPProxy(AbstractAup aup);

    /** Plots an AUP proxy. */
    void plot(IMapAUP proxy);

    /** Plots a monitor. */
    void plotMonitor(MapMonitor monitor);

    /** Removes a plotted monitor. */
    void removeMonitor(MapMonitor monitor);

    /** Sets the time shown and the span around it. */
    void setTime(DateTime time, Period span);

    /** Returns the time shown. */
    DateTime getTime();
}
