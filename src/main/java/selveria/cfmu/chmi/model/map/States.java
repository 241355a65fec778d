package selveria.cfmu.chmi.model.map;

import selveria.cfmu.cua.domain.Period;

/**
 * Time-and-level states of one kind for one map object.
 */
public interface States {

    /**
     * Adds a state.
     *
     * @param state the state value (allocations: 0 for an RCA, 1 otherwise; availabilities: 0)
     * @param period when the state holds
     * @param minFl the lowest flight level
     * @param maxFl the highest flight level
     */
    void add(int state, Period period, int minFl, int maxFl);
}
