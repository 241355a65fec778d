package selveria.cfmu.chmi.model;

/**
 * Identifies one object (airspace, route...) known to the map.
 */
public interface IUniqueIdentifier {
}
