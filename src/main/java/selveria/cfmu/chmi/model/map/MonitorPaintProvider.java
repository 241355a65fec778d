package selveria.cfmu.chmi.model.map;

/**
 * Supplied by the screen: tells the map how to paint the states it monitors.
 */
public interface MonitorPaintProvider {
}
