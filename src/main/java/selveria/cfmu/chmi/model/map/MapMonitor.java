package selveria.cfmu.chmi.model.map;

/**
 * Map proxy of a monitor (e.g. the airspace status monitor) plotted on the map.
 */
public interface MapMonitor {

    /** Sets the state groups to show for the given kind of states. */
    void setStateInfo(StateType type, StateInfo info);

    /** Sets how the monitor is painted. */
    void setPaintProvider(MonitorPaintProvider paintProvider);
}
