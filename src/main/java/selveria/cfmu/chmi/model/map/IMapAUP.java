package selveria.cfmu.chmi.model.map;

import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.model.ReferenceNotFoundException;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateTime;

/**
 * Map proxy of an AUP/UUP: its allocated airspaces and its CDR route parts.
 */
public interface IMapAUP {

    /** Removes every airspace from the proxy. */
    void removeAllAirspaces();

    /** Removes every route part from the proxy. */
    void removeAllRouteParts();

    /**
     * Adds an airspace with its states.
     *
     * @throws ReferenceNotFoundException when the map does not know the airspace
     */
    void addAirspace(StateObject airspace) throws ReferenceNotFoundException;

    /**
     * Adds the part of a route between two points, for a level band and a time span.
     *
     * @param open whether the part is open (CDR category other than 0 and 1)
     * @param excludeFromPublication whether the part is kept out of publication
     * @throws ReferenceNotFoundException when the map does not know the route or a point
     */
    void addRoutePart(RouteHeader route, PointHeader fromPoint, PointHeader toPoint, AltitudeRange flRange,
            DateTime startTime, DateTime endTime, boolean open, boolean excludeFromPublication)
            throws ReferenceNotFoundException;

    /** Makes the proxy ready to be plotted once filled. */
    void initialize();

    /** Sets how the proxy's states are painted. */
    void setMonitorPaintProvider(MonitorPaintProvider paintProvider);
}
