/*
 * Stand-in for the CHMI map application (not available here): the map component, its CIAM factory, the map objects
 * (monitors, state info and groups, state objects, AUP proxies) and the unique-identifier provider.
 */
package selveria.cfmu.chmi.stub;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.IUniqueIdentifier;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.model.map.CiamFactory;
import selveria.cfmu.chmi.model.map.CiamStateObject;
import selveria.cfmu.chmi.model.map.IMapAUP;
import selveria.cfmu.chmi.model.map.MapComponent;
import selveria.cfmu.chmi.model.map.MapMonitor;
import selveria.cfmu.chmi.model.map.MonitorPaintProvider;
import selveria.cfmu.chmi.model.map.StateGroup;
import selveria.cfmu.chmi.model.map.StateInfo;
import selveria.cfmu.chmi.model.map.StateObject;
import selveria.cfmu.chmi.model.map.StateType;
import selveria.cfmu.chmi.model.map.States;
import selveria.cfmu.chmi.model.map.UniqueIdentifierProvider;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.env.EnvObjectType;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.ut.UtQueryParameters;

/**
 * The map in memory: keeps the plotted AUP proxies, the plotted and removed monitors and the map time. Its
 * identifier provider asks the CUA server whether the environment holds the object.
 */
public class MapStub implements MapApplicationControllerStub, MapComponent, CiamFactory {

    /** The plotted AUP proxies, in order. */
    public final List<AupProxy> plotted = new ArrayList<>();
    /** The monitors on the map. */
    public final List<Monitor> monitors = new ArrayList<>();
    /** The monitors removed from the map, in order. */
    public final List<Monitor> removed = new ArrayList<>();
    private DateTime time = DateHelper.createDateTime();
    private Period span;

    // MapApplicationControllerStub

    @Override
    public MapComponent getMapComponent(UsageContext context) {
        return this;
    }

    @Override
    public UniqueIdentifierProvider getUniqueIdentifierProvider(UsageContext context) {
        return (businessId, type) -> findIds(context, businessId, type);
    }

    /** The ids of the environment objects of that business id in the current release; null when none. */
    private static IUniqueIdentifier[] findIds(UsageContext context, String businessId, EnvObjectType type) {
        ChmiDataRelease release = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease();
        if (release == null || (type != EnvObjectType.AIRSPACE && type != EnvObjectType.UNIT)) {
            return null;
        }
        Period always = PeriodHelper.createPeriod(DateHelper.EPOCH, DateHelper.ETERNITY);
        EnvObjectHeader[] found;
        try {
            if (type == EnvObjectType.AIRSPACE) {
                AsQueryParameters params = new AsQueryParameters();
                params.setIdPattern(businessId);
                params.setReferencePeriod(always);
                found = CuaServiceProvider.queryAs(context.toContextualString(), release.getCuaMajorDataRelease(), params);
            } else {
                UtQueryParameters params = new UtQueryParameters();
                params.setIdPattern(businessId);
                params.setReferencePeriod(always);
                found = CuaServiceProvider.queryUt(context.toContextualString(), release.getCuaMajorDataRelease(), params);
            }
        } catch (ServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (found == null || found.length == 0) {
            return null;
        }
        IUniqueIdentifier[] ids = new IUniqueIdentifier[found.length];
        for (int i = 0; i < found.length; i++) {
            ids[i] = new Uid(found[i].getBusinessId(), type, found[i].getUid());
        }
        return ids;
    }

    // MapComponent

    @Override
    public CiamFactory getCiamFactory() {
        return this;
    }

    @Override
    public IMapAUP createAUPProxy(AbstractAup aup) {
        return new AupProxy(aup);
    }

    @Override
    public void plot(IMapAUP proxy) {
        plotted.add((AupProxy) proxy);
    }

    @Override
    public void plotMonitor(MapMonitor monitor) {
        monitors.add((Monitor) monitor);
    }

    @Override
    public void removeMonitor(MapMonitor monitor) {
        monitors.remove(monitor);
        removed.add((Monitor) monitor);
    }

    @Override
    public void setTime(DateTime time, Period span) {
        this.time = time;
        this.span = span;
    }

    @Override
    public DateTime getTime() {
        return time;
    }

    /** @return the span around the map time, null until set */
    public Period getSpan() {
        return span;
    }

    // CiamFactory

    @Override
    public CiamStateObject createCiamStateObject(IUniqueIdentifier uid) {
        return new StateObj(uid);
    }

    @Override
    public States createStates() {
        return new StateList();
    }

    @Override
    public StateInfo createStateInfo() {
        return new Info();
    }

    @Override
    public StateGroup createStateGroup(String name, int stateTypeCount) {
        return new Group(name);
    }

    @Override
    public MapMonitor createCiamMonitorProxy(String name, Period period) {
        return new Monitor(name);
    }

    /** The map's identifier of an environment object. */
    public record Uid(String businessId, EnvObjectType type, String uid) implements IUniqueIdentifier {
    }

    /** One state: value, period and flight levels. */
    public record State(int state, Period period, int minFl, int maxFl) {
    }

    /** A route part of an AUP proxy. */
    public record RoutePart(RouteHeader route, PointHeader fromPoint, PointHeader toPoint, AltitudeRange flRange,
            DateTime startTime, DateTime endTime, boolean open, boolean excludeFromPublication) {
    }

    /** The states of one kind, in the order added. */
    public static class StateList implements States {
        public final List<State> states = new ArrayList<>();

        @Override
        public void add(int state, Period period, int minFl, int maxFl) {
            states.add(new State(state, period, minFl, maxFl));
        }

        @Override
        public String toString() {
            return states.toString();
        }
    }

    /** A map airspace with its states by kind. */
    public static class StateObj implements CiamStateObject {
        public final IUniqueIdentifier uid;
        public final Map<StateType, States> states = new EnumMap<>(StateType.class);

        StateObj(IUniqueIdentifier uid) {
            this.uid = uid;
        }

        @Override
        public void setStates(StateType type, States newStates) {
            states.put(type, newStates);
        }

        @Override
        public String toString() {
            return uid + states.toString();
        }
    }

    /** A named group of state objects. */
    public static class Group implements StateGroup {
        public final String name;
        public final List<StateObject> members = new ArrayList<>();

        Group(String name) {
            this.name = name;
        }

        @Override
        public void add(StateObject member) {
            members.add(member);
        }

        @Override
        public String toString() {
            return name + members;
        }
    }

    /** The groups a monitor shows. */
    public static class Info implements StateInfo {
        public final List<StateGroup> groups = new ArrayList<>();

        @Override
        public void add(StateGroup group) {
            groups.add(group);
        }

        @Override
        public String toString() {
            return groups.toString();
        }
    }

    /** A monitor proxy: title and state info by kind. */
    public static class Monitor implements MapMonitor {
        public final String name;
        public final Map<StateType, StateInfo> stateInfo = new EnumMap<>(StateType.class);

        Monitor(String name) {
            this.name = name;
        }

        @Override
        public void setStateInfo(StateType type, StateInfo info) {
            stateInfo.put(type, info);
        }

        @Override
        public void setPaintProvider(MonitorPaintProvider paintProvider) {
        }

        @Override
        public String toString() {
            return name + stateInfo;
        }
    }

    /** An AUP proxy: the AUP, its airspaces and route parts. */
    public static class AupProxy implements IMapAUP {
        public final AbstractAup aup;
        public final List<StateObject> airspaces = new ArrayList<>();
        public final List<RoutePart> routeParts = new ArrayList<>();
        public boolean initialized;

        AupProxy(AbstractAup aup) {
            this.aup = aup;
        }

        @Override
        public void removeAllAirspaces() {
            airspaces.clear();
        }

        @Override
        public void removeAllRouteParts() {
            routeParts.clear();
        }

        @Override
        public void addAirspace(StateObject airspace) {
            airspaces.add(airspace);
        }

        @Override
        public void addRoutePart(RouteHeader route, PointHeader fromPoint, PointHeader toPoint, AltitudeRange flRange,
                DateTime startTime, DateTime endTime, boolean open, boolean excludeFromPublication) {
            routeParts.add(new RoutePart(route, fromPoint, toPoint, flRange, startTime, endTime, open,
                    excludeFromPublication));
        }

        @Override
        public void initialize() {
            initialized = true;
        }

        @Override
        public void setMonitorPaintProvider(MonitorPaintProvider paintProvider) {
        }

        @Override
        public String toString() {
            return "airspaces " + airspaces + ", route parts " + routeParts;
        }
    }
}
