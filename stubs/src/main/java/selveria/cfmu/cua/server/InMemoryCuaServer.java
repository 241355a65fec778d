/*
 * Stand-in for the CUA server (not available here): the server, in the same process, and its environment queries.
 */
package selveria.cfmu.cua.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.client.ClientContext;
import selveria.cfmu.cua.client.CuaConnection;
import selveria.cfmu.cua.client.CuaConnectionRegistry;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.env.AirspaceType;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.process.DRs;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.process.MDR;
import selveria.cfmu.cua.domain.env.pt.Point;
import selveria.cfmu.cua.domain.env.pt.PointState;
import selveria.cfmu.cua.domain.env.rg.RgQueryParameters;
import selveria.cfmu.cua.domain.env.rs.RsQueryParameters;
import selveria.cfmu.cua.domain.env.rt.AirRoute;
import selveria.cfmu.cua.domain.env.rt.EnRouteState;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.domain.env.rt.RoutePointRef;
import selveria.cfmu.cua.domain.env.rt.RtQueryParameters;
import selveria.cfmu.cua.domain.env.ut.UtQueryParameters;

/**
 * The CUA server stand-in: {@link #start()} makes a fresh one (environment data loaded, nothing stored) and registers
 * it where {@code CuaClientService.connect()} finds it. It answers the environment queries from the
 * {@link EnvironmentData} (which holds no dates: every object is valid at all times) and serves the FUA calls through
 * its {@link InMemoryFuaService}. The data release a call names does not change the answer.
 */
public class InMemoryCuaServer implements CuaConnection {

    private final EnvironmentData env;
    private final InMemoryFuaService fuaService;

    public InMemoryCuaServer(EnvironmentData env) {
        this.env = env;
        this.fuaService = new InMemoryFuaService(env);
    }

    /**
     * @return a fresh server on the environment data file, registered as the CUA server connection
     */
    public static InMemoryCuaServer start() {
        InMemoryCuaServer server = new InMemoryCuaServer(EnvironmentData.load());
        CuaConnectionRegistry.register(server);
        return server;
    }

    /**
     * @return the FUA service, which also lets tests read what it stored
     */
    @Override
    public InMemoryFuaService getFuaService() {
        return fuaService;
    }

    @Override
    public MethodResult<DRs> retrieveAllDataReleases(ClientContext context) {
        DRs drs = new DRs();
        drs.setMdrs(env.releases.toArray(new MDR[0]));
        return new MethodResult<>(drs);
    }

    @Override
    public MethodResult<UnitHeader[]> queryUt(DataRelease release, UtQueryParameters parameters,
            ClientContext context) {
        List<?> types = parameters.getTypePattern() == null ? List.of() : Arrays.asList(parameters.getTypePattern());
        return new MethodResult<>(find(env.units.keySet(), parameters.getIdPattern(),
                id -> types.isEmpty() || types.contains(env.units.get(id)), env::unit).toArray(new UnitHeader[0]));
    }

    @Override
    public MethodResult<AirspaceHeader[]> queryAs(DataRelease release, AsQueryParameters parameters,
            ClientContext context) {
        List<AirspaceType> types = parameters.getAsTypePattern() == null ? List.of()
                : Arrays.asList(parameters.getAsTypePattern());
        List<String> ids = new ArrayList<>(env.firs.keySet());
        ids.addAll(env.rsas.keySet());
        Predicate<String> typed = id -> types.isEmpty()
                || types.contains(env.rsas.containsKey(id) ? env.rsas.get(id).type() : AirspaceType.IR);
        return new MethodResult<>(find(ids, parameters.getIdPattern(), typed, env::airspace)
                .toArray(new AirspaceHeader[0]));
    }

    @Override
    public MethodResult<EnvObjectHeader[]> queryRs(DataRelease release, RsQueryParameters parameters,
            ClientContext context) {
        return new MethodResult<>(find(env.restrictions.keySet(), parameters.getIdPattern(),
                id -> !env.restrictions.get(id).group(), env::restriction).toArray(new EnvObjectHeader[0]));
    }

    @Override
    public MethodResult<EnvObjectHeader[]> queryRg(DataRelease release, RgQueryParameters parameters,
            ClientContext context) {
        return new MethodResult<>(find(env.restrictions.keySet(), parameters.getIdPattern(),
                id -> env.restrictions.get(id).group(), env::restriction).toArray(new EnvObjectHeader[0]));
    }

    @Override
    public MethodResult<RouteHeader[]> queryRt(DataRelease release, RtQueryParameters parameters,
            ClientContext context) {
        return new MethodResult<>(find(env.routes.keySet(), parameters.getBusinessIdPattern(), id -> true, env::route)
                .toArray(new RouteHeader[0]));
    }

    /**
     * @return the route as an air route with one state, valid at all times, holding its points in order; null if
     *         the environment has no such route
     */
    @Override
    public MethodResult<Route> retrieveRt(DataRelease release, RouteHeader uid, ClientContext context) {
        List<String> points = env.routes.get(EnvironmentData.idOf(uid));
        if (points == null) {
            return new MethodResult<>(null);
        }
        EnRouteState state = new EnRouteState();
        state.setPeriod(always());
        state.setCompleteTrack(points.stream().map(id -> {
            RoutePointRef ref = new RoutePointRef();
            ref.setUid(env.point(id));
            return ref;
        }).toArray(RoutePointRef[]::new));
        AirRoute route = new AirRoute();
        route.setBid(EnvironmentData.idOf(uid));
        route.setStates(new EnRouteState[] {state});
        return new MethodResult<>(route);
    }

    /**
     * @return the point with one state, valid at all times, naming the national airspace it lies in; null if the
     *         environment has no such point
     */
    @Override
    public MethodResult<Point> retrievePt(DataRelease release, PointHeader uid, ClientContext context) {
        String nas = env.pointNas.get(EnvironmentData.idOf(uid));
        if (nas == null) {
            return new MethodResult<>(null);
        }
        PointState state = new PointState();
        state.setPeriod(always());
        state.setNas(new AirspaceHeader[] {env.airspace(nas)});
        Point point = new Point();
        point.setStates(new PointState[] {state});
        return new MethodResult<>(point);
    }

    private static <H> List<H> find(Iterable<String> ids, String pattern, Predicate<String> filter,
            Function<String, H> header) {
        List<H> found = new ArrayList<>();
        for (String id : ids) {
            if (EnvironmentData.matches(id, pattern) && filter.test(id)) {
                found.add(header.apply(id));
            }
        }
        return found;
    }

    private static Period always() {
        Period period = new Period();
        period.setStart(DateHelper.EPOCH.copy());
        period.setEnd(DateHelper.ETERNITY.copy());
        return period;
    }
}
