package selveria.cfmu.chmi.task.ciam;

import selveria.cfmu.chmi.map.AAupMapAdapter;
import selveria.cfmu.chmi.model.ReferenceNotFoundException;
import selveria.cfmu.chmi.model.map.IMapAUP;
import selveria.cfmu.chmi.model.map.StateObject;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.env.CdrCategory;

/**
 * Implements ciam specific logic for the adaptation from AUP/UUP into map
 * representation.
 * 
 */
public class AupMapAdapter extends AAupMapAdapter {

	/**
	 * Constructs a new MapAdapter
	 * 
	 * @param amcId
	 *            The adapted AUP's amc Id
	 * @param aProxy
	 *            The AUP's proxy object
	 */
	public AupMapAdapter(String amcId, IMapAUP aProxy) {
		super(amcId, aProxy);
	}
	
	/**
	 * Rebuilds the proxy from scratch: both lists are cleared first so repeated calls do not pile
	 * up airspaces or route parts, and initialize runs only once everything is added.
	 */
	@Override
	public void updateMapProxy() throws ReferenceNotFoundException {
		// clear airspaces and co
		getMapObjectProxy().removeAllAirspaces();
		getMapObjectProxy().removeAllRouteParts();

		// add airspaces
		for(StateObject so : getStateObjects()) {
			getMapObjectProxy().addAirspace(so);
		}

		// add merged Cdrs
		for(CdrAllocation cdr: getMergedCdrs()) {
			// Categories ZERO and ONE are plotted as closed; every other category, including a
			// null one, counts as open.
			boolean open = cdr.getCdrCategory() != CdrCategory.ZERO
				&& cdr.getCdrCategory() != CdrCategory.ONE;

			getMapObjectProxy().addRoutePart(
					cdr.getRoute(),
					cdr.getFromPoint(),
					cdr.getToPoint(),
					cdr.getFlRange(),
					cdr.getStartTime(),
					cdr.getEndTime(),
					open,
					cdr.getExcludeFromPublication());
		}

		getMapObjectProxy().initialize();
	}

}
