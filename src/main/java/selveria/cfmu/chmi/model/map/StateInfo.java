package selveria.cfmu.chmi.model.map;

/**
 * The state groups a map monitor shows.
 */
public interface StateInfo {

    /** Adds a group. */
    void add(StateGroup group);
}
