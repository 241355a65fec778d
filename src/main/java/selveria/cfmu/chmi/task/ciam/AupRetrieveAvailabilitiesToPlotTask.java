/*
 * Builds the map plot for an edited AUP or UUP. Availabilities are indexed by RSA business id,
 * then one CiamStateObject is made for each RSA with explicit allocations and one for each RSA
 * with implicit allocations, each carrying its availability and allocation states. These state
 * objects and the passed-in merged CDRs go to an AupMapAdapter, which rebuilds the AUP map proxy,
 * and that proxy is then plotted with the monitor paint provider. Missing states, a
 * NullPointerException while reading implicit RSAs, an unresolved map identifier or a
 * ReferenceNotFoundException all end in a ServiceException.
 */
package selveria.cfmu.chmi.task.ciam;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.EnvObjectType;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.log.LoggerAccess;
import selveria.cfmu.chmi.map.AAupMapAdapter;
import selveria.cfmu.chmi.model.IUniqueIdentifier;
import selveria.cfmu.chmi.model.ReferenceNotFoundException;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.model.map.CiamFactory;
import selveria.cfmu.chmi.model.map.CiamStateObject;
import selveria.cfmu.chmi.model.map.IMapAUP;
import selveria.cfmu.chmi.model.map.MapComponent;
import selveria.cfmu.chmi.model.map.MonitorPaintProvider;
import selveria.cfmu.chmi.model.map.StateObject;
import selveria.cfmu.chmi.model.map.StateType;
import selveria.cfmu.chmi.model.map.States;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.AupCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Retrieves the availabilities and allocations to plot for represented
 * aup/uup.
 * 
 * 
 */
public class AupRetrieveAvailabilitiesToPlotTask extends AbstractTask<AupEditionControllerStub> {

	private final EditableAup aup;
	/**
	 * Not read by this task; handed unchanged to the map adapter as its merged CDRs, which are
	 * drawn as route parts.
	 */
	private final List<CdrAllocation> lastMergedCdrs;
	private final MapApplicationControllerStub mapApplication;
	private final MonitorPaintProvider monitorPaintProvider;

	/**
	 * Constructs a new update of availabilities to plot.
	 * 
	 * @param context
	 *            The task usage context
	 * @param lastMergedCdrs
	 *            This parameter is just passed through this task to be
	 *            set into the map adaptor created.
	 * 
	 */
	public AupRetrieveAvailabilitiesToPlotTask(UsageContext context, List<CdrAllocation> lastMergedCdrs,
			UnitHeader amc,
			EditableAup aup,
			MapApplicationControllerStub mapApplication,
			MonitorPaintProvider monitorPaintProvider
	) {
		super(context, "Retrieve Availabilities to Plot");
		this.aup = aup;
		this.mapApplication = mapApplication;
		this.monitorPaintProvider = monitorPaintProvider;
		this.lastMergedCdrs = lastMergedCdrs;
	}

	@Override
	protected void doExecute() throws ServiceException {

		// create plottable availabilities and allocation for aup
		if (aup.getAup() == null
				|| aup.getAup().getStates() == null
				|| aup.getAup().getStates().length == 0) {
			// TODO: use proper message
			throw new ServiceException("Plot failed");
		}

		// retrieve availabilities map from aup/availabilities
		Map<String, RsaAllocation> availabilitiesMap = new HashMap<String, RsaAllocation>();

		// Keyed by the RSA business id; when two availabilities share an id, the later one
		// overwrites the earlier, so each RSA keeps at most one availability.
		for (RsaAllocation alloc: aup.getAvailabilities()) {
			availabilitiesMap.put(
					EnvObjectHeaderHelper.getBusinessId(alloc.getRsa()),
					alloc);
		}

		// retrieve all allocated rsa bids to plot
		Set<String> allocatedRsaBids = CiamUtil.getAllocatedRsaBids(aup.getAup());

		MapComponent mapComponent = mapApplication.getMapComponent(getContext());
		IMapAUP proxy = mapComponent.createAUPProxy(aup.getAup());
		// The adapter id is a prefix plus the business id of the AMC of the first state, so an Aup
		// whose first state has AMC id ABC gives AUP-ABC, and any other kind gives UUP-ABC; the
		// check above guarantees that first state exists.
		String bid = (aup.getAup() instanceof Aup ? "AUP-" : "UUP-" )
				+ EnvObjectHeaderHelper.getBusinessId(aup.getAup().getStates()[0].getAmcId());
		AAupMapAdapter mapAdapter = new AupMapAdapter(bid, proxy);
		// Must be set before updateMapProxy, which draws these CDRs as route parts.
		mapAdapter.setMergedCdrs(lastMergedCdrs);

		CiamFactory ciamFactory = mapComponent.getCiamFactory();

		/* Explicit allocations */
		List<StateObject> allocationsList = new ArrayList<StateObject>();
		// Each allocated RSA id yields one state object built from all of its explicit
		// allocations; its availability is null when none was indexed above.
		for (String allocatedRsaBid : allocatedRsaBids) {
			List<RsaAllocation> rsaAllocs = CiamUtil.getRsas(Arrays.asList(new String[] { allocatedRsaBid}), aup.getAup());
			RsaAllocation avail = availabilitiesMap.get(allocatedRsaBid);
			CiamStateObject so = createStateObject(allocatedRsaBid, rsaAllocs, avail, getContext(), mapApplication, ciamFactory);
			allocationsList.add(so);
		}

		/* Implicit allocations */
		// Here the keys in the map are the rsa business ids,
		// and the values are a list of all implicit allocations for that rsa
		Map<String, List<RsaAllocation>> implicitRsasMap = new HashMap<String, List<RsaAllocation>>();
		List<RsaAllocation> implicitRsas = null;
		// A NullPointerException from reading the implicit RSAs is logged and reported as a
		// ServiceException, so the task fails instead of plotting partial data.
		try {
			implicitRsas = CiamUtil.getImplicitRsas(aup.getAup());
		} catch (NullPointerException e) {
			LoggerAccess.getLogger().log(e);
			throw new ServiceException("implicitRsas attribute is not defined");
		}
		// Groups implicit allocations by RSA business id so that every RSA gets a single state
		// object holding all of its implicit allocations.
		for (RsaAllocation implicitRsa : implicitRsas) {
			List<RsaAllocation> impRsaAllocs = implicitRsasMap.get(EnvObjectHeaderHelper.getBusinessId(implicitRsa.getRsa()));
			if (impRsaAllocs == null) {
				impRsaAllocs = new ArrayList<RsaAllocation>();
				implicitRsasMap.put(EnvObjectHeaderHelper.getBusinessId(implicitRsa.getRsa()), impRsaAllocs);
			}
			impRsaAllocs.add(implicitRsa);
		}
		// An RSA id that appears among both explicit and implicit allocations produces two
		// separate state objects in the list.
		for (String rsaBid : implicitRsasMap.keySet()) {
			RsaAllocation avail = availabilitiesMap.get(rsaBid);
			CiamStateObject so = createStateObject(rsaBid, implicitRsasMap.get(rsaBid), avail, getContext(), mapApplication, ciamFactory);
			allocationsList.add(so);
		}

		// The state objects must be set first, because updateMapProxy clears the proxy and then
		// adds airspaces from them before the merged CDRs.
		mapAdapter.setStateObjects(allocationsList);
		try {
			mapAdapter.updateMapProxy();
			// The paint provider is attached after the proxy is rebuilt and before plotting, so
			// the plot uses it.
			mapAdapter.getMapObjectProxy().setMonitorPaintProvider(monitorPaintProvider);
			mapComponent.plot(mapAdapter.getMapObjectProxy());
		} catch (ReferenceNotFoundException e) {
			LoggerAccess.getLogger().log(e);
			// TODO: use proper message
			throw new ServiceException("Plot failed");
		}
	}

	/**
	 * Creates one state object for the given information.
	 */
	private static CiamStateObject createStateObject(String rsaBid,
			List<RsaAllocation> rsaAllocs,
			RsaAllocation avail,
			UsageContext context,
			MapApplicationControllerStub map,
			CiamFactory ciamFactory) throws ServiceException {
		// Resolves the RSA business id to map identifiers as an airspace; only the first
		// identifier is used below.
		IUniqueIdentifier[] uid = map.getUniqueIdentifierProvider(context).createUniqueIdentifier(rsaBid,
				EnvObjectHeaderHelper.convertDeprecatedEnvObjectType(EnvObjectType.AIRSPACE));

		// A null result means the RSA is not known to the map, and the whole plot task fails.
		if (uid == null) {
			throw new ServiceException("One object can't be found in the map cache");
		}
		
		CiamStateObject stateObject = ciamFactory.createCiamStateObject(uid[0]);

		/* Availabilities */
		States availState = ciamFactory.createStates();
		// Availability states hold at most one entry, always at index 0, spanning the availability
		// period and flight level range; without an availability they stay empty.
		if (avail != null) {
			Period period = new Period();
			period.setStart(avail.getStartTime());
			period.setEnd(avail.getEndTime());

			availState.add(0, period,
					avail.getFlRange().getMin().getValue(),
					avail.getFlRange().getMax().getValue());
		}
		stateObject.setStates(StateType.AVAILABILITY, availState);

		/* Allocations */
		States allocState = ciamFactory.createStates();
		for (RsaAllocation rsaAlloc : rsaAllocs) {
			Period period = new Period();
			period.setStart(rsaAlloc.getStartTime());
			period.setEnd(rsaAlloc.getEndTime());
			// RCA allocations are stored at index 0 and every other AUP category at index 1, each
			// with its period and flight level range.
			int allocation = (rsaAlloc.getAupCategory() == AupCategory.RCA) ? 0 : 1;
			allocState.add(allocation, period,
					rsaAlloc.getFlRange().getMin().getValue(),
					rsaAlloc.getFlRange().getMax().getValue());
		}
		stateObject.setStates(StateType.ALOCATION, allocState);

		return stateObject;
	}
}
