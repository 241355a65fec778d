/*
 * Stand-in for the CUA client library (not available here): the connection to the CUA server.
 */
package selveria.cfmu.cua.client;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.RemoteCUAException;
import selveria.cfmu.cua.client.chmi.domain.FuaService;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.process.DRs;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.pt.Point;
import selveria.cfmu.cua.domain.env.rg.RgQueryParameters;
import selveria.cfmu.cua.domain.env.rs.RsQueryParameters;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.domain.env.rt.RtQueryParameters;
import selveria.cfmu.cua.domain.env.ut.UtQueryParameters;

/**
 * Connection to the CUA server: the FUA service and the environment queries.
 */
public interface CuaConnection {

    FuaService getFuaService();

    MethodResult<DRs> retrieveAllDataReleases(ClientContext context) throws RemoteCUAException;

    MethodResult<UnitHeader[]> queryUt(DataRelease release, UtQueryParameters parameters, ClientContext context)
            throws RemoteCUAException;

    MethodResult<AirspaceHeader[]> queryAs(DataRelease release, AsQueryParameters parameters, ClientContext context)
            throws RemoteCUAException;

    MethodResult<EnvObjectHeader[]> queryRs(DataRelease release, RsQueryParameters parameters, ClientContext context)
            throws RemoteCUAException;

    MethodResult<EnvObjectHeader[]> queryRg(DataRelease release, RgQueryParameters parameters, ClientContext context)
            throws RemoteCUAException;

    MethodResult<RouteHeader[]> queryRt(DataRelease release, RtQueryParameters parameters, ClientContext context)
            throws RemoteCUAException;

    MethodResult<Route> retrieveRt(DataRelease release, RouteHeader uid, ClientContext context)
            throws RemoteCUAException;

    MethodResult<Point> retrievePt(DataRelease release, PointHeader uid, ClientContext context)
            throws RemoteCUAException;
}
