package selveria.cfmu.chmi.model.map;

/**
 * An object the map draws with states, such as an allocated airspace.
 */
public interface StateObject {
}
