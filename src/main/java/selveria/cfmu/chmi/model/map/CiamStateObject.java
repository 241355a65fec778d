package selveria.cfmu.chmi.model.map;

/**
 * A map airspace carrying CIAM availabilities and allocations.
 */
public interface CiamStateObject extends StateObject {

    /** Sets the states of the given kind, replacing those already set. */
    void setStates(StateType type, States states);
}
