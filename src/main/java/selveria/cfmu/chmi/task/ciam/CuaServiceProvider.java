/*
 * Gives CHMI tasks static access to the remote FUA service for AUP and UUP groups, AUPs, UUPs,
 * repetitive statements, RSA and CDR allocations, FUA restrictions and next UUP start times. Most
 * methods follow one path: get a FuaService through getFuaService, call one remote operation with
 * a client context built from the caller's context string, unwrap the returned MethodResult
 * through handleMethodResult, and turn any RemoteCUAException into a ServiceException. Methods
 * that take a FuaServiceContext use a switch to choose the AUP, UUP or repetitive form of the
 * remote call. A few methods do local work as well: query chains a group lookup with AUP and UUP
 * queries, setNextUupStartTime rewrites the stored start-time list, and the retrieve methods
 * adjust what they return. The class keeps no fields, so calls share state only through the
 * parameter objects that callers pass in.
 */
package selveria.cfmu.chmi.task.ciam;

import static selveria.cfmu.chmi.task.cua.CuaClientService.createDefaultClientContext;
import static selveria.cfmu.chmi.task.cua.CuaClientService.getDefaultMessage;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.chmi.task.cua.CuaClientService;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.RemoteCUAException;
import selveria.cfmu.cua.client.chmi.domain.FuaService;
import selveria.cfmu.cua.domain.Date;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.TimeOfDay;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AmcIdByAiracPeriod;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.domain.ciam.MergedCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaFuaRestrictionWithDefaultActive;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;
import selveria.cfmu.cua.domain.env.BooleanStatus;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods and no fields, and each call connects anew through getFuaService, so
 * nothing is cached between calls.
 */
public class CuaServiceProvider {
	
	/**
	 * Private so the class is never instantiated; callers use the static methods directly.
	 */
	private CuaServiceProvider() {
	}

	/**
	 * Creates an AUP group from a reference group and passes both start times through unchanged.
	 * The context string comes last here, while the CIAM methods further down take it first.
	 */
	public static ValidationReport createAupGroup(String referenceAupGroupId,
			DateTime referenceStartTime, DateTime targetStartTime,
			String name, String note, String context) throws ServiceException {

		ValidationReport methodResult = null;
		try {

			// The getFuaService call sits inside the try block, so a RemoteCUAException thrown
			// while connecting is handled the same way as one thrown by the remote operation.
			methodResult = handleMethodResult(getFuaService().createAupGroup(
					referenceAupGroupId, referenceStartTime, targetStartTime,
					name, note, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			// Only the text from getDefaultMessage is passed on to the ServiceException, and every
			// wrapper in this class converts remote failures the same way.
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Matches createAupGroup step for step; the only difference is that it calls the remote
	 * createUupGroup.
	 */
	public static ValidationReport createUupGroup(String referenceAupGroupId,
			DateTime referenceStartTime, DateTime targetStartTime,
			String name, String note, String context) throws ServiceException {

		ValidationReport methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService().createUupGroup(
					referenceAupGroupId, referenceStartTime, targetStartTime,
					name, note, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Deletes the AUP group with the given id and returns the report unwrapped from the remote
	 * result.
	 */
	public static ValidationReport deleteAupGroup(String id, String context)
			throws ServiceException {

		ValidationReport methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService().deleteAupGroup(
					id, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Matches deleteAupGroup, but against the remote deleteUupGroup.
	 */
	public static ValidationReport deleteUupGroup(String id, String context)
			throws ServiceException {

		ValidationReport methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService().deleteUupGroup(
					id, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Returns the groups the service finds for the period, with the filter flag forwarded as
	 * given. query calls this method with the flag set to false and with a fixed context string.
	 */
	public static AupGroup[] queryAupGroups(Period period,
			boolean filterOutOperationalAupGroups, String context)
			throws ServiceException {

		AupGroup[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService()
					.queryAupGroups(period, filterOutOperationalAupGroups,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Matches queryAupGroups, but calls the remote queryUupGroups.
	 */
	public static AupGroup[] queryUupGroups(Period period,
			boolean filterOutOperationalAupGroups, String context)
			throws ServiceException {

		AupGroup[] methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService()
					.queryUupGroups(period, filterOutOperationalAupGroups,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Forwards the group id and the AMC id array unchanged to the remote simulation request.
	 */
	public static ValidationReport sendAUPForSimulation(String aupGroupId,
			String[] amcIds, String context) throws ServiceException {

		ValidationReport methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService()
					.sendAUPForSimulation(aupGroupId, amcIds,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Matches sendAUPForSimulation, but uses the remote UUP simulation operation.
	 */
	public static ValidationReport sendUUPForSimulation(String aupGroupId,
			String[] amcIds, String context) throws ServiceException {

		ValidationReport methodResult = null;
		try {

			methodResult = handleMethodResult(getFuaService()
					.sendUUPForSimulation(aupGroupId, amcIds,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * CIAM BEGIN
	 */
	public static ValidationReport createAup(String context,
			DataRelease _release, UnitHeader _amcId, Aup _aup)
			throws ServiceException {

		// Creates an AUP for the AMC _amcId in the given data release. From here on, the context
		// string is the first parameter.
		ValidationReport methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().createAup(
					_release, _amcId, _aup, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport createUup(String context,
			DataRelease _release, String aupGroupId, AupHeader _aupRef)
			throws ServiceException {

		// Parameter order is swapped on the way through: this method takes aupGroupId before
		// _aupRef, but the remote createUupFromAup takes _aupRef first.
		ValidationReport methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService()
					.createUupFromAup(_release, _aupRef, aupGroupId,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport createRepetitive(String context,
			DataRelease _release, UnitHeader _amcId, RepetitiveStatement _rep)
			throws ServiceException {

		// Creates a repetitive statement for _amcId and returns the unwrapped validation report.
		ValidationReport methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService()
					.createRepetitive(_release, _amcId, _rep,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * How is demote different from demoteForAMC
	 */
	public static BooleanStatus demote(String context, DataRelease _release,
			UnitHeader _amcId, AupHeader _uid) throws ServiceException {

		// Here demote and demoteForAmc differ only in which remote operation they call; both
		// return the unwrapped BooleanStatus.
		BooleanStatus methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().demote(_release,
					_amcId, _uid, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static BooleanStatus demoteForAmc(String context,
			DataRelease _release, UnitHeader _amcId, AupHeader _aupRef)
			throws ServiceException {

		BooleanStatus methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().demoteForAmc(
					_release, _amcId, _aupRef,
					createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * How is a format of List<Object> different from Object[]
	 */
	public static CdrAllocation[] expandRsaCdrs(String context,
			DataRelease _release, UnitHeader _amcId, AirspaceHeader _rsa,
			RsaAllocation[] _allocations, Period _period,
			FuaServiceContext ctx) throws ServiceException {

		// Only AUP_CONTEXT and UUP_CONTEXT are handled. REP_CONTEXT falls to the default branch
		// and raises ServiceException with "Internal type error", and a null ctx makes the enum
		// switch throw NullPointerException before any branch runs.
		CdrAllocation[] methodResult = null;

		try {

			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.expandAupRsaCdrs(_release, _amcId, _rsa, _allocations,
								_period, createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.expandUupRsaCdrs(_release, _amcId, _rsa, _allocations,
								_period, createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * How is a format of List<Object> different from Object[]
	 */
	public static CdrAllocation[] expandAllUnallocatedRsas(String context,
			DataRelease _release, AupHeader _aupId, Period _period)
			throws ServiceException {

		// Expands every unallocated RSA of the AUP _aupId over _period in a single remote call,
		// with no context switch.
		CdrAllocation[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService()
					.expandAllUnallocatedRsas(_release, _aupId, _period,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static AmcIdByAiracPeriod[] getAmcIds(String context, String _amcId,
			Period _period) throws ServiceException {

		// The AMC is passed as a plain id string, not a UnitHeader, and the result is grouped by
		// AIRAC period.
		AmcIdByAiracPeriod[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().getAmcIds(_amcId,
					_period, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}
		return methodResult;
	}

	/*
	 * How is a format of List<UnitRsaAllocationInfo> different from
	 * UnitRsaAllocationInfo[]
	 */
	public static UnitRsaAllocationInfo[] getAmcRsaAllocations(String context,
			DataRelease _release, Set<UnitHeader> _amcs, Period _period)
			throws ServiceException {

		UnitRsaAllocationInfo[] methodResult = null;

		// Copies the set into an array of the same size because the remote call takes
		// UnitHeader[]. The AMCs arrive in the set's iteration order; an empty set gives a
		// zero-length array, and a null set throws NullPointerException here, before any remote
		// call.
		UnitHeader[] unitHeaders = new UnitHeader[_amcs.size()];
		unitHeaders = _amcs.toArray(unitHeaders);

		try {

			// UnitType.AMC fixes the unit kind. getFmpRsaAllocations calls the same remote
			// operation with UnitType.FMP.
			methodResult = handleMethodResult(getFuaService()
					.getRsaAllocationInfo(_release, unitHeaders, UnitType.AMC,
							_period, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static String getAnuId(String context) throws ServiceException {

		// The remote call needs only the client context, so the result does not depend on a
		// release or period.
		String methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().getAnuId(
					createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ManageableRoutes getManageableRouteForAmc(String context,
			DataRelease _release, UnitHeader _amcId, Period _period,
			FuaServiceContext ctx) throws ServiceException {

		// All three contexts are handled, so the default branch runs only for a FuaServiceContext
		// constant other than these three. A null ctx throws NullPointerException at the switch.
		ManageableRoutes methodResult = null;

		try {
			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getAupManageableRoutesForAmc(_release, _amcId,
								_period, createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getUupManageableRoutesForAmc(_release, _amcId,
								_period, createDefaultClientContext(context)));
				break;
			case REP_CONTEXT:

				methodResult = handleMethodResult(getFuaService()
						.getRepManageableRoutesForAmc(_release, _amcId,
								_period, createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static CdrAllocation[] getManageableRoutePortionsForAmc(
			String context, DataRelease _release, UnitHeader _amcId,
			RouteHeader _rtId, Period _period, FuaServiceContext ctx)
			throws ServiceException {

		// Same three-way switch as getManageableRouteForAmc, narrowed to the single route _rtId.
		CdrAllocation[] methodResult = null;

		try {

			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getAupMngRoutePortionsForRouteForAmc(_release,
								_amcId, _rtId, _period,
								createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getUupMngRoutePortionsForRouteForAmc(_release,
								_amcId, _rtId, _period,
								createDefaultClientContext(context)));
				break;
			case REP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getRepMngRoutePortionsForRouteForAmc(_release,
								_amcId, _rtId, _period,
								createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}
		return methodResult;
	}

	public static MergedCdrAllocation[] mergeCdrs(String context,
			DataRelease _release, CdrAllocation[] cdrs, FuaServiceContext ctx)
			throws ServiceException {

		// Like expandRsaCdrs, this accepts only the AUP and UUP contexts; REP_CONTEXT raises
		// "Internal type error".
		MergedCdrAllocation[] methodResult = null;

		try {

			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService().mergeAupCdrs(
						_release, cdrs, createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService().mergeUupCdrs(
						_release, cdrs, createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * How is a format of List<UnitRsaAllocationInfo> different from
	 * UnitRsaAllocationInfo[]
	 */
	public static UnitRsaAllocationInfo[] getFmpRsaAllocations(String context,
			DataRelease _release, Set<UnitHeader> _fmps, Period _period)
			throws ServiceException {

		UnitRsaAllocationInfo[] methodResult = null;

		// Same set-to-array copy as getAmcRsaAllocations; the order follows the set's iteration
		// order.
		UnitHeader[] unitHeaders = new UnitHeader[_fmps.size()];
		unitHeaders = _fmps.toArray(unitHeaders);

		try {

			// UnitType.FMP is the only difference from getAmcRsaAllocations.
			methodResult = handleMethodResult(getFuaService()
					.getRsaAllocationInfo(_release, unitHeaders, UnitType.FMP,
							_period, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * How is a format of List<RsaAllocation> different from RsaAllocation[]
	 */
	public static RsaAllocation[] getRsaAllocationsForAmc(String context,
			UnitHeader _amcId, Period _period, FuaServiceContext ctx)
			throws ServiceException {

		// Takes no DataRelease; the remote calls receive only the AMC, the period and the client
		// context.
		RsaAllocation[] methodResult = null;

		try {
			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getAupRsaAllocationsForAmc(_amcId, _period,
								createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getUupRsaAllocationsForAmc(_amcId, _period,
								createDefaultClientContext(context)));
				break;
			case REP_CONTEXT:
				methodResult = handleMethodResult(getFuaService()
						.getAupRsaAllocationsForAmc(_amcId, _period,
								createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}
		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport promote(String context,
			DataRelease _release, UnitHeader _amcId, AbstractAup aup)
			throws ServiceException {

		// Accepts any AbstractAup and sends it for promotion under _amcId. validateForPromote
		// checks an AbstractAup without an AMC.
		ValidationReport methodResult = null;

		try {
			methodResult = handleMethodResult(getFuaService().promote(_release,
					_amcId, aup, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport publish(String context,
			DataRelease _release, Date _date, FuaServiceContext ctx)
			throws ServiceException {

		// Publishes for one _date through publishAups or publishUups. REP_CONTEXT is not handled
		// and raises "Internal type error".
		ValidationReport methodResult = null;

		try {

			switch (ctx) {
			case AUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService().publishAups(
						_release, _date, createDefaultClientContext(context)));
				break;
			case UUP_CONTEXT:
				methodResult = handleMethodResult(getFuaService().publishUups(
						_release, _date, createDefaultClientContext(context)));
				break;
			default:
				throw new ServiceException("Internal type error");
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static AupHeader[] query(String context, DataRelease _release,
			AupQueryParameters _parameters, AupGroup aupGroup)
			throws ServiceException {

		// AUP headers are added first and UUP headers second. A null array from either query is
		// skipped, so the method never returns null, but the array it returns may be empty.
		List<AupHeader> result = new ArrayList<AupHeader>();
		// if context is UUP then resolve UUP context to get start time of this
		// UUP and find all AUP groups in this context. Assumption is that UUP
		// context can be resolved exactly to one AUP group anyway. If not then
		// results for merging need to be interpreted by user.
		if ((aupGroup != null) && (aupGroup.getGroupType() == AUPType.UPDATE)) {
			// Builds the AUP-day window: both ends are the Dates taken from the reference start
			// and end, shifted by 21600000 ms (six hours), and the end is one millisecond earlier.
			// If those Dates fall at midnight of day D and day D+1, the window runs from D 06:00
			// to D+1 05:59:59.999.
			Period period = new Period();
			// define start day period of UUP
			Date refStartDate = DateHelper.createDate(_parameters
					.getReferencePeriod().getStart());
			DateTime refStartDateTime = DateHelper.createDateTime(refStartDate
					.getTime() + 21600000);
			period.setStart(refStartDateTime);

			Date refEndDate = DateHelper.createDate(_parameters
					.getReferencePeriod().getEnd());
			DateTime refEndDateTime = DateHelper.createDateTime(refEndDate
					.getTime() + 21600000 - 1);
			period.setEnd(refEndDateTime); // - 1 ms

			// Uses a fixed context string instead of the caller's context and does not filter out
			// operational groups. Only the first group found is used; if none is found, the AUP
			// group id is cleared.
			AupGroup[] aupGroups = queryAupGroups(period, false, "Ciam.queryAupGroups");
			// set UUP start day period
			_parameters.setAupGroupId((aupGroups.length > 0) ? aupGroups[0]
					.getAupGroupId() : null);
			// Clearing the UUP context and the reference period leaves the AUP query driven only
			// by the chosen group id. These setters change the caller's _parameters object, which
			// keeps the last values set here after query returns.
			_parameters.setUupGroupIdContext(null);
			_parameters.setReferencePeriod(null);
			AupHeader[] aups = queryAup(context, _release, _parameters);
			// set ancestor UUP not UUP start day period
			_parameters.setAupGroupId(null);
			// The second query switches from AUP group to UUP group context, so the order matters:
			// queryAup must run before these fields are overwritten.
			_parameters.setUupGroupIdContext(aupGroup.getAupGroupId());
			AupHeader[] uups = queryUup(context, _release, _parameters);

			if (aups != null)
				result.addAll(Arrays.asList(aups));
			if (uups != null)
				result.addAll(Arrays.asList(uups));
		} else {

			// Outside the UUP case, a group with an id narrows both queries; otherwise both
			// queries use whatever aupGroupId _parameters already holds.
			if ((aupGroup != null) && (aupGroup.getAupGroupId() != null)) {
				_parameters.setAupGroupId(aupGroup.getAupGroupId());
			}

			// Both queries share the same parameters here, unlike the UUP branch, which changes
			// them between the two calls.
			AupHeader[] aups = queryAup(context, _release, _parameters);
			AupHeader[] uups = queryUup(context, _release, _parameters);

			if (aups != null)
				result.addAll(Arrays.asList(aups));
			if (uups != null)
				result.addAll(Arrays.asList(uups));

		}
		// Passing a zero-length AupHeader array gives a typed array of the right size; if both
		// lists were empty, the result is an empty array.
		return result.toArray(new AupHeader[0]);
	}

	/**
	 * Queries AUP headers only; query calls this for its first half.
	 */
	public static AupHeader[] queryAup(String context, DataRelease _release,
			AupQueryParameters _parameters) throws ServiceException {

		AupHeader[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().queryAup(
					_release, _parameters, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Queries UUP headers only; query calls this for its second half.
	 */
	public static AupHeader[] queryUup(String context, DataRelease _release,
			AupQueryParameters _parameters) throws ServiceException {

		AupHeader[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().queryUup(
					_release, _parameters, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Queries repetitive headers with their own parameter type, separate from the AUP and UUP
	 * queries.
	 */
	public static RepetitiveAupHeader[] queryRepetitive(String context,
			DataRelease _release, RepAllocQueryParameters _parameters)
			throws ServiceException {

		RepetitiveAupHeader[] methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().queryRepetitive(
					_release, _parameters, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Removes the AUP or UUP identified by _uid for _amcId and returns the unwrapped
	 * BooleanStatus.
	 */
	public static BooleanStatus remove(String context, DataRelease _release,
			UnitHeader _amcId, AupHeader _uid) throws ServiceException {

		BooleanStatus methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().remove(_release,
					_amcId, _uid, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/**
	 * Identifies the repetitive statement with an EnvObjectHeader rather than the AupHeader that
	 * remove uses.
	 */
	public static BooleanStatus removeRepetitive(String context,
			DataRelease _release, UnitHeader _amcId, EnvObjectHeader _uid)
			throws ServiceException {

		BooleanStatus methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().removeRepetitive(
					_release, _amcId, _uid, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * TODO: How is this different from Read in ReadAupTask
	 */
	public static AbstractAup retrieve(String context, DataRelease _release,
			AupHeader _uid) throws ServiceException {

		AbstractAup methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().retrieve(
					_release, _uid, createDefaultClientContext(context)));
			// Every non-null AUP returned here has first been passed through
			// CiamUtil.updateConfirmationStatus; a null result is returned as it is.
			if (methodResult != null) {
				CiamUtil.updateConfirmationStatus(methodResult);
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static EditableAup retrieveEditable(String context,
			DataRelease _release, AupHeader _uid) throws ServiceException {

		EditableAup methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService().retrieveEditable(
					_release, _uid, createDefaultClientContext(context)));
			// The status update is applied to the AUP inside the editable wrapper, not to the
			// wrapper itself.
			if (methodResult != null) {
				CiamUtil.updateConfirmationStatus(methodResult.getAup());
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static RepetitiveStatement retrieveRepetitive(String context,
			DataRelease _release, EnvObjectHeader _uid) throws ServiceException {

		RepetitiveStatement methodResult = null;

		try {

			methodResult = handleMethodResult(getFuaService()
					.retrieveRepetitive(_release, _uid,
							createDefaultClientContext(context)));
			// instanceof is false for null, so a null result skips this block. Only a
			// RepetitiveCdrAllocation with a non-null CDR allocation has cdr2NotOpened reset to
			// false; other statements are returned as received.
			if(methodResult instanceof RepetitiveCdrAllocation) {
				if(((RepetitiveCdrAllocation)methodResult).getCdrAllocation() != null) {
					((RepetitiveCdrAllocation)methodResult).getCdrAllocation().setCdr2NotOpened(false);
				}
			}

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport update(String context,
			DataRelease _release, UnitHeader _amcId, AbstractAup _aup)
			throws ServiceException {

		ValidationReport methodResult = null;

		try {

			// Sends the changed AUP for _amcId; the result is a validation report, not a status
			// flag.
			methodResult = handleMethodResult(getFuaService().update(_release,
					_amcId, _aup, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport updateRepetitive(String context,
			DataRelease _release, UnitHeader _amcId, RepetitiveStatement _rep)
			throws ServiceException {

		ValidationReport methodResult = null;

		try {

			// Counterpart of update for repetitive statements, taking a RepetitiveStatement
			// instead of an AbstractAup.
			methodResult = handleMethodResult(getFuaService().updateRepetitive(
					_release, _amcId, _rep, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	/*
	 * Why separate method for validate
	 */
	public static ValidationReport validateForPromote(String context,
			DataRelease _release, AbstractAup _aup) throws ServiceException {

		ValidationReport methodResult = null;

		try {

			// Takes no AMC, unlike promote, and returns only the validation report for the AUP.
			methodResult = handleMethodResult(getFuaService()
					.validateForPromote(_release, _aup,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport setNextUupStartTime(String context,
			DataRelease _release, DateTime newDate) throws ServiceException {

		// Reads the whole stored list, removes at most one entry that falls in the same AUP day as
		// newDate, appends newDate and writes the whole list back in one remote call.
		ValidationReport result = null;
		try {
			DateTime[] dateArray = getNextUupStartTimes(context, _release);
			List<DateTime> startTimes = new ArrayList<DateTime>();
			// If the stored list is null or empty, the replacement step is skipped and newDate is
			// sent as the only start time.
			if (dateArray != null && dateArray.length != 0) {
				startTimes.addAll(Arrays.asList(dateArray));

				TimeOfDay aupStartTime;

				// The AUP day starts at 06:00, and its hour, 6, is the cut-off compared with
				// newDate's hour.
				aupStartTime = DateUtil.parseTime("06:00");
				Period aupDayPeriod = new Period();
				int aupEndTime = aupStartTime.getHour();
				int nextUUPTime = DateUtil.getTimeOfDay(newDate).getHour();
				// newDate at 03:00 on day D belongs to the AUP day that began at 06:00 on D-1,
				// giving the window D-1 06:00 to D 06:00. newDate at 14:00 on D gives the window D
				// 06:00 to D+1 06:00.
				if (nextUUPTime < aupEndTime) {
					aupDayPeriod.setStart(DateUtil.getDate(
							DateUtil.getDayBefore(newDate), aupStartTime));
				} else {
					aupDayPeriod.setStart(DateUtil.getDate(
							DateUtil.getStartOfDay(newDate), aupStartTime));
				}
				aupDayPeriod.setEnd(DateUtil.getDayAfter(aupDayPeriod.getStart()));

				// replace the start time already set for the same AUP day
				for (DateTime date : startTimes) {

					// Only the first entry inside the window is removed. Breaking right after
					// remove also stops the enhanced for loop from moving on over the modified
					// ArrayList, which would throw ConcurrentModificationException. Whether the
					// window's end counts as inside depends on PeriodHelper.contains.
					if (PeriodHelper.contains(aupDayPeriod, date)) {
						startTimes.remove(date);
						break;
					}
				}

			}

			// newDate goes last, so the list sent keeps the stored order, minus any replaced
			// entry, followed by newDate.
			startTimes.add(newDate);

			result = handleMethodResult(getFuaService().setNextUupStartTimes(
					_release, startTimes.toArray(new DateTime[0]),
					createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return result;
	}

	public static DateTime getNextUupStartTime(String context,
			DataRelease _release, Period period) throws ServiceException {

		// Reads the list from the service again on each call. It returns the first start time, in
		// the service's order, that lies in period, and returns null when the list is null, empty
		// or has no match.
		DateTime[] dateArray = getNextUupStartTimes(context, _release);

		if (dateArray != null) {

			for (DateTime date : dateArray) {
				if (PeriodHelper.contains(period, date)) {
					return date;
				}
			}

		}

		return null;
	}

	public static DateTime[] getNextUupStartTimes(String context,
			DataRelease _release) throws ServiceException {

		DateTime[] methodResult = null;

		try {

			// Returns the stored start times as an array; both getNextUupStartTime and
			// setNextUupStartTime depend on this read.
			methodResult = handleMethodResult(getFuaService()
					.getNextUupStartTimes(_release,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}

	public static ValidationReport createAupFromRepetitives(String context,
			UnitHeader _amcId, Aup _aup, DataRelease _release)
			throws ServiceException {
		
		ValidationReport methodResult = null;

		try {

			// _release is the last parameter of this method but is passed first to the remote
			// createAupFromRepetitives.
			methodResult = handleMethodResult(getFuaService()
					.createAupFromRepetitives(_release, _amcId, _aup,
							createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return methodResult;
	}
	
	public static RsaFuaRestrictionWithDefaultActive[] getFuaRestrictionsForRsa(
			String context, DataRelease dr, Period period, String[] rsaIds)
			throws ServiceException {

		RsaFuaRestrictionWithDefaultActive[] result = null;
		try {
			// The RSAs are given as plain id strings and forwarded together with the release and
			// period.
			result = handleMethodResult(getFuaService().getFuaRestrictionsForRsas(
							dr, period, rsaIds, createDefaultClientContext(context)));

		} catch (RemoteCUAException e) {
			throw new ServiceException(getDefaultMessage(e));
		}

		return result;
	}

	/**
	 * Connects through CuaClientService.connect() on every call and returns its FuaService. A
	 * RemoteCUAException thrown while connecting reaches the caller's catch block in the same way
	 * as one from the operation.
	 */
	private static FuaService getFuaService() throws RemoteCUAException {
		return CuaClientService.connect().getFuaService();
	}

	/**
	 * Public and generic, so each wrapper can unwrap any MethodResult<T>. It passes the work to
	 * the method of the same name in selveria.cfmu.chmi.task.CuaServiceProvider, which is written
	 * fully qualified because the simple name CuaServiceProvider means this class here.
	 */
	public static <T> T handleMethodResult(MethodResult<T> methodResult) {
		return selveria.cfmu.chmi.task.CuaServiceProvider.handleMethodResult(methodResult);
	}

}
