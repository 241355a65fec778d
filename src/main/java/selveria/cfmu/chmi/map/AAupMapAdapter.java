package selveria.cfmu.chmi.map;

import selveria.cfmu.chmi.model.ReferenceNotFoundException;
import selveria.cfmu.chmi.model.map.IMapAUP;
import selveria.cfmu.chmi.model.map.StateObject;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters that turn an AUP/UUP into its map proxy: holds the proxy, the airspace
 * state objects and the merged CDRs to plot; subclasses fill the proxy from them.
 */
public abstract class AAupMapAdapter {

    private final String amcId;
    private final IMapAUP mapObjectProxy;
    private List<StateObject> stateObjects = new ArrayList<>();
    private List<CdrAllocation> mergedCdrs = new ArrayList<>();

    /**
     * @param amcId the identifier of the adapted AUP (its kind and AMC, e.g. "AUP-LFAMC")
     * @param mapObjectProxy the map proxy to fill
     */
    protected AAupMapAdapter(String amcId, IMapAUP mapObjectProxy) {
        this.amcId = amcId;
        this.mapObjectProxy = mapObjectProxy;
    }

    public IMapAUP getMapObjectProxy() {
        return mapObjectProxy;
    }

    public List<StateObject> getStateObjects() {
        return stateObjects;
    }

    /** Sets the airspaces to plot; null means none. */
    public void setStateObjects(List<StateObject> stateObjects) {
        this.stateObjects = stateObjects == null ? new ArrayList<>() : new ArrayList<>(stateObjects);
    }

    public List<CdrAllocation> getMergedCdrs() {
        return mergedCdrs;
    }

    /** Sets the merged CDRs to plot; null means none. */
    public void setMergedCdrs(List<CdrAllocation> mergedCdrs) {
        this.mergedCdrs = mergedCdrs == null ? new ArrayList<>() : new ArrayList<>(mergedCdrs);
    }

    /**
     * Refills the map proxy from the state objects and merged CDRs.
     *
     * @throws ReferenceNotFoundException when the map does not know an airspace, route or point
     */
    public abstract void updateMapProxy() throws ReferenceNotFoundException;
}
