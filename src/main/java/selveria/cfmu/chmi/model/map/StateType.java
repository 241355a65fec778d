package selveria.cfmu.chmi.model.map;

/**
 * Kind of states a map object shows (the spelling ALOCATION is the map's own).
 */
public enum StateType {
    /** When and at which levels an airspace may be allocated. */
    AVAILABILITY,
    /** When and at which levels an airspace is allocated. */
    ALOCATION,
    /** Availabilities and allocations together, as the airspace status monitor shows them. */
    AVAILABILITY_ALOCATION
}
