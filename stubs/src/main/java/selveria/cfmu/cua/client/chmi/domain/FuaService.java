/*
 * Stand-in for the CUA client library (not available here): the FUA (AUP/UUP) service of the CUA server.
 */
package selveria.cfmu.cua.client.chmi.domain;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.RemoteCUAException;
import selveria.cfmu.cua.client.ClientContext;
import selveria.cfmu.cua.domain.Date;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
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
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaFuaRestrictionWithDefaultActive;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;
import selveria.cfmu.cua.domain.env.BooleanStatus;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.process.DataRelease;

/**
 * FUA service of the CUA server: AUP/UUP groups, AUPs, UUPs and repetitive statements.
 * Every call takes the client context last and returns the server's answer wrapped in a {@link MethodResult}.
 */
public interface FuaService {

    MethodResult<ValidationReport> createAupGroup(String referenceAupGroupId, DateTime referenceStartTime,
            DateTime targetStartTime, String name, String note, ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> createUupGroup(String referenceAupGroupId, DateTime referenceStartTime,
            DateTime targetStartTime, String name, String note, ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> deleteAupGroup(String aupGroupId, ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> deleteUupGroup(String aupGroupId, ClientContext context) throws RemoteCUAException;

    MethodResult<AupGroup[]> queryAupGroups(Period period, boolean filterOutOperationalAupGroups,
            ClientContext context) throws RemoteCUAException;

    MethodResult<AupGroup[]> queryUupGroups(Period period, boolean filterOutOperationalAupGroups,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> sendAUPForSimulation(String aupGroupId, String[] amcIds,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> sendUUPForSimulation(String aupGroupId, String[] amcIds,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> createAup(DataRelease release, UnitHeader amcId, Aup aup,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> createAupFromRepetitives(DataRelease release, UnitHeader amcId, Aup aup,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> createUupFromAup(DataRelease release, AupHeader aupRef, String aupGroupId,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> createRepetitive(DataRelease release, UnitHeader amcId,
            RepetitiveStatement repetitive, ClientContext context) throws RemoteCUAException;

    MethodResult<BooleanStatus> demote(DataRelease release, UnitHeader amcId, AupHeader aupRef,
            ClientContext context) throws RemoteCUAException;

    MethodResult<BooleanStatus> demoteForAmc(DataRelease release, UnitHeader amcId, AupHeader aupRef,
            ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> expandAupRsaCdrs(DataRelease release, UnitHeader amcId, AirspaceHeader rsa,
            RsaAllocation[] allocations, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> expandUupRsaCdrs(DataRelease release, UnitHeader amcId, AirspaceHeader rsa,
            RsaAllocation[] allocations, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> expandAllUnallocatedRsas(DataRelease release, AupHeader aupRef, Period period,
            ClientContext context) throws RemoteCUAException;

    MethodResult<AmcIdByAiracPeriod[]> getAmcIds(String amcId, Period period, ClientContext context)
            throws RemoteCUAException;

    MethodResult<UnitRsaAllocationInfo[]> getRsaAllocationInfo(DataRelease release, UnitHeader[] units,
            UnitType unitType, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<String> getAnuId(ClientContext context) throws RemoteCUAException;

    MethodResult<ManageableRoutes> getAupManageableRoutesForAmc(DataRelease release, UnitHeader amcId,
            Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<ManageableRoutes> getUupManageableRoutesForAmc(DataRelease release, UnitHeader amcId,
            Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<ManageableRoutes> getRepManageableRoutesForAmc(DataRelease release, UnitHeader amcId,
            Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> getAupMngRoutePortionsForRouteForAmc(DataRelease release, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> getUupMngRoutePortionsForRouteForAmc(DataRelease release, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<CdrAllocation[]> getRepMngRoutePortionsForRouteForAmc(DataRelease release, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext context) throws RemoteCUAException;

    MethodResult<MergedCdrAllocation[]> mergeAupCdrs(DataRelease release, CdrAllocation[] cdrs,
            ClientContext context) throws RemoteCUAException;

    MethodResult<MergedCdrAllocation[]> mergeUupCdrs(DataRelease release, CdrAllocation[] cdrs,
            ClientContext context) throws RemoteCUAException;

    MethodResult<RsaAllocation[]> getAupRsaAllocationsForAmc(UnitHeader amcId, Period period,
            ClientContext context) throws RemoteCUAException;

    MethodResult<RsaAllocation[]> getUupRsaAllocationsForAmc(UnitHeader amcId, Period period,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> promote(DataRelease release, UnitHeader amcId, AbstractAup aup,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> publishAups(DataRelease release, Date date, ClientContext context)
            throws RemoteCUAException;

    MethodResult<ValidationReport> publishUups(DataRelease release, Date date, ClientContext context)
            throws RemoteCUAException;

    MethodResult<AupHeader[]> queryAup(DataRelease release, AupQueryParameters parameters,
            ClientContext context) throws RemoteCUAException;

    MethodResult<AupHeader[]> queryUup(DataRelease release, AupQueryParameters parameters,
            ClientContext context) throws RemoteCUAException;

    MethodResult<RepetitiveAupHeader[]> queryRepetitive(DataRelease release, RepAllocQueryParameters parameters,
            ClientContext context) throws RemoteCUAException;

    MethodResult<BooleanStatus> remove(DataRelease release, UnitHeader amcId, AupHeader aupRef,
            ClientContext context) throws RemoteCUAException;

    MethodResult<BooleanStatus> removeRepetitive(DataRelease release, UnitHeader amcId,
            EnvObjectHeader repetitiveRef, ClientContext context) throws RemoteCUAException;

    MethodResult<AbstractAup> retrieve(DataRelease release, AupHeader aupRef, ClientContext context)
            throws RemoteCUAException;

    MethodResult<EditableAup> retrieveEditable(DataRelease release, AupHeader aupRef, ClientContext context)
            throws RemoteCUAException;

    MethodResult<RepetitiveStatement> retrieveRepetitive(DataRelease release, EnvObjectHeader repetitiveRef,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> update(DataRelease release, UnitHeader amcId, AbstractAup aup,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> updateRepetitive(DataRelease release, UnitHeader amcId,
            RepetitiveStatement repetitive, ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> validateForPromote(DataRelease release, AbstractAup aup,
            ClientContext context) throws RemoteCUAException;

    MethodResult<ValidationReport> setNextUupStartTimes(DataRelease release, DateTime[] startTimes,
            ClientContext context) throws RemoteCUAException;

    MethodResult<DateTime[]> getNextUupStartTimes(DataRelease release, ClientContext context) throws RemoteCUAException;

    MethodResult<RsaFuaRestrictionWithDefaultActive[]> getFuaRestrictionsForRsas(DataRelease release,
            Period period, String[] rsaIds, ClientContext context) throws RemoteCUAException;
}
