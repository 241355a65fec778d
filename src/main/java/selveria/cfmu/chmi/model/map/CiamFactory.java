package selveria.cfmu.chmi.model.map;

import selveria.cfmu.chmi.model.IUniqueIdentifier;
import selveria.cfmu.cua.domain.Period;

/**
 * Creates the CIAM objects the map plots.
 */
public interface CiamFactory {

    /** Creates a state object for the map object with the given identifier. */
    CiamStateObject createCiamStateObject(IUniqueIdentifier uid);

    /** Creates an empty set of states. */
    States createStates();

    /** Creates an empty state info. */
    StateInfo createStateInfo();

    /**
     * Creates an empty named group.
     *
     * @param stateTypeCount how many kinds of states its members carry
     */
    StateGroup createStateGroup(String name, int stateTypeCount);

    /** Creates a monitor proxy with the given title over the given period. */
    MapMonitor createCiamMonitorProxy(String name, Period period);
}
