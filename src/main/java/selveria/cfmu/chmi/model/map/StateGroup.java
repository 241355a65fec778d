package selveria.cfmu.chmi.model.map;

/**
 * Named group of state objects in a monitor, e.g. the airspaces of one unit.
 */
public interface StateGroup {

    /** Adds a member to the group. */
    void add(StateObject member);
}
