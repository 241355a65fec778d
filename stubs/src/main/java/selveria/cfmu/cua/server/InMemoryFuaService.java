/*
 * Stand-in for the CUA server (not available here): its FUA service, keeping AUPs, UUPs, AUP/UUP groups,
 * repetitive statements and next UUP start times in memory.
 */
package selveria.cfmu.cua.server;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupType;
import selveria.cfmu.common.iem.DateTimePeriodHelperBase;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.client.ClientContext;
import selveria.cfmu.cua.client.chmi.domain.FuaService;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateFormat;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ExtendedDate;
import selveria.cfmu.cua.domain.ExtendedDatesPair;
import selveria.cfmu.cua.domain.ExtendedPeriod;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.Date;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AllocationPeriod;
import selveria.cfmu.cua.domain.ciam.AmcIdByAiracPeriod;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.AupStatement;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestrictionWithDefaultActive;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.domain.ciam.MergedCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocationInfo;
import selveria.cfmu.cua.domain.ciam.RsaFuaRestrictionWithDefaultActive;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;
import selveria.cfmu.cua.domain.ciam.Uup;
import selveria.cfmu.cua.domain.env.CdrCategory;
import selveria.cfmu.cua.domain.env.BooleanStatus;
import selveria.cfmu.cua.domain.env.common.ValidationClassification;
import selveria.cfmu.cua.domain.env.common.ValidationContext;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.server.EnvironmentData.Portion;
import selveria.cfmu.cua.server.EnvironmentData.Rsa;

/**
 * FUA service of the CUA server stand-in. It keeps copies of what it is sent and answers copies, so callers never
 * share objects with it. A plan belongs to the AUP/UUP group its first state names (none: the operational plans);
 * its AMC is its first state's. Status moves only through promote, demote and publish. Times are epoch
 * milliseconds, UTC; a query period of no length is taken as its start instant.
 */
public class InMemoryFuaService implements FuaService {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** An AUP day starts at 06:00 UTC of its date. */
    private static final long AUP_DAY_START = 6L * 60 * 60 * 1000;
    /** Start of AIRAC cycle 2401, 2024-01-25 00:00 UTC; cycles last 28 days. */
    private static final long AIRAC_2401 = 1706140800000L;
    private static final long AIRAC = 28 * DAY;
    private static final List<String> WEEK_DAYS = List.of("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN");
    private static final DateFormat FORMAT = new DateFormat("yyyy/MM/dd HH:mm");

    private final EnvironmentData env;
    private final Map<String, AbstractAup> plans = new LinkedHashMap<>();
    private final Map<String, AupGroup> groups = new LinkedHashMap<>();
    private final Map<String, RepetitiveStatement> repetitives = new LinkedHashMap<>();
    private final Map<String, List<DateTime>> nextUupStartTimes = new HashMap<>();
    private final Set<String> sentForSimulation = new LinkedHashSet<>();
    private int lastId;
    private long lastUpdate;

    public InMemoryFuaService(EnvironmentData env) {
        this.env = env;
    }

    /** @return copies of the stored AUPs and UUPs, in the order they were created */
    public List<AbstractAup> getPlans() {
        return plans.values().stream().map(InMemoryFuaService::copy).toList();
    }

    /** @return the uids of the plans sent for simulation */
    public Set<String> getSentForSimulation() {
        return Set.copyOf(sentForSimulation);
    }

    // ---- AUP and UUP groups

    @Override
    public MethodResult<ValidationReport> createAupGroup(String referenceAupGroupId, DateTime referenceStartTime,
            DateTime targetStartTime, String name, String note, ClientContext ctx) {
        return ok(createGroup(AUPType.BASELINE, referenceAupGroupId, referenceStartTime, targetStartTime, name, note));
    }

    @Override
    public MethodResult<ValidationReport> createUupGroup(String referenceAupGroupId, DateTime referenceStartTime,
            DateTime targetStartTime, String name, String note, ClientContext ctx) {
        return ok(createGroup(AUPType.UPDATE, referenceAupGroupId, referenceStartTime, targetStartTime, name, note));
    }

    /**
     * Makes a group; with a reference start time it copies the plans of the reference group (none: the operational
     * plans) of its kind that start within the day from that time, shifted by the target start minus that time.
     */
    private ValidationReport createGroup(AUPType type, String referenceId, DateTime referenceStart, DateTime start,
            String name, String note) {
        if (start == null || referenceId != null && !groups.containsKey(referenceId)) {
            return fatal(referenceId, "No start time, or unknown reference group " + referenceId);
        }
        AupGroup group = new AupGroup();
        group.setAupGroupId(newId(type == AUPType.BASELINE ? "AUPG-" : "UUPG-"));
        group.setName(name);
        group.setNote(note);
        group.setGroupType(type);
        group.setStartTime(start.copy());
        group.setSimulationId((char) ('A' + groups.size() % 26));
        groups.put(group.getAupGroupId(), group);
        if (referenceStart != null) {
            long from = referenceStart.getTime();
            long shift = start.getTime() - from;
            Class<?> kind = type == AUPType.BASELINE ? Aup.class : Uup.class;
            for (AbstractAup plan : new ArrayList<>(plans.values())) {
                long planStart = plan.getValidity().getStart().getTime();
                if (kind.isInstance(plan) && Objects.equals(groupOf(plan), referenceId)
                        && planStart >= from && planStart < from + DAY) {
                    AbstractAup copy = copy(plan);
                    shift(copy, shift);
                    for (AupState state : copy.getStates()) {
                        state.setAupGroupId(group.getAupGroupId());
                    }
                    copy.setBid(null);
                    add(copy);
                }
            }
        }
        return report(group.getAupGroupId(), List.of());
    }

    @Override
    public MethodResult<ValidationReport> deleteAupGroup(String aupGroupId, ClientContext ctx) {
        return ok(deleteGroup(AUPType.BASELINE, aupGroupId));
    }

    @Override
    public MethodResult<ValidationReport> deleteUupGroup(String aupGroupId, ClientContext ctx) {
        return ok(deleteGroup(AUPType.UPDATE, aupGroupId));
    }

    /** Deletes a group and its plans. */
    private ValidationReport deleteGroup(AUPType type, String id) {
        AupGroup group = groups.get(id);
        if (group == null || group.getGroupType() != type) {
            return fatal(id, "Unknown " + type + " group " + id);
        }
        groups.remove(id);
        plans.values().removeIf(plan -> id.equals(groupOf(plan)));
        return report(id, List.of());
    }

    /**
     * @return besides the stored groups of the day overlapping the period, an operational group ("OPS", no id,
     *         simulation id ' ') for each start time of operational AUPs overlapping it, unless left out
     */
    @Override
    public MethodResult<AupGroup[]> queryAupGroups(Period period, boolean filterOutOperationalAupGroups,
            ClientContext ctx) {
        List<AupGroup> found = new ArrayList<>();
        if (!filterOutOperationalAupGroups) {
            Set<Long> starts = new TreeSet<>();
            for (AbstractAup plan : plans.values()) {
                if (plan instanceof Aup && groupOf(plan) == null && overlaps(plan.getValidity(), period)) {
                    starts.add(plan.getValidity().getStart().getTime());
                }
            }
            for (long start : starts) {
                AupGroup ops = new AupGroup();
                ops.setName("OPS");
                ops.setGroupType(AUPType.BASELINE);
                ops.setStartTime(new DateTime(start));
                ops.setSimulationId(' ');
                found.add(ops);
            }
        }
        found.addAll(storedGroups(AUPType.BASELINE, period));
        return ok(found.toArray(new AupGroup[0]));
    }

    @Override
    public MethodResult<AupGroup[]> queryUupGroups(Period period, boolean filterOutOperationalAupGroups,
            ClientContext ctx) {
        return ok(storedGroups(AUPType.UPDATE, period).toArray(new AupGroup[0]));
    }

    private List<AupGroup> storedGroups(AUPType type, Period period) {
        List<AupGroup> found = new ArrayList<>();
        for (AupGroup group : groups.values()) {
            long start = group.getStartTime().getTime();
            if (group.getGroupType() == type && overlaps(start, start + DAY, period)) {
                found.add(copy(group));
            }
        }
        return found;
    }

    @Override
    public MethodResult<ValidationReport> sendAUPForSimulation(String aupGroupId, String[] amcIds, ClientContext ctx) {
        return ok(sendForSimulation(Aup.class, aupGroupId, amcIds));
    }

    @Override
    public MethodResult<ValidationReport> sendUUPForSimulation(String aupGroupId, String[] amcIds, ClientContext ctx) {
        return ok(sendForSimulation(Uup.class, aupGroupId, amcIds));
    }

    /** Marks the group's plans of the AMCs as sent. */
    private ValidationReport sendForSimulation(Class<?> kind, String groupId, String[] amcIds) {
        if (groupId == null || !groups.containsKey(groupId)) {
            return fatal(groupId, "Unknown group " + groupId);
        }
        List<String> amcs = amcIds == null ? List.of() : Arrays.asList(amcIds);
        for (AbstractAup plan : plans.values()) {
            if (kind.isInstance(plan) && groupId.equals(groupOf(plan)) && amcs.contains(amcOf(plan))) {
                sentForSimulation.add(plan.getUid());
            }
        }
        return report(groupId, List.of());
    }

    // ---- creating, changing and reading plans

    @Override
    public MethodResult<ValidationReport> createAup(DataRelease dr, UnitHeader amcId, Aup aup, ClientContext ctx) {
        return ok(create(copy(aup)));
    }

    /** Creates the AUP with the AMC's repetitive allocations that apply within its states' periods. */
    @Override
    public MethodResult<ValidationReport> createAupFromRepetitives(DataRelease dr, UnitHeader amcId, Aup aup,
            ClientContext ctx) {
        AbstractAup plan = copy(aup);
        for (AupState state : plan.getStates()) {
            long from = Math.max(time(state.getPeriod().getStart()), time(plan.getValidity().getStart()));
            long to = Math.min(time(state.getPeriod().getEnd()), time(plan.getValidity().getEnd()));
            List<RsaAllocation> rsas = new ArrayList<>(Arrays.asList(state.getRsas()));
            List<CdrAllocation> cdrs = new ArrayList<>(Arrays.asList(state.getManualCdrs()));
            for (RepetitiveStatement rep : repetitives.values()) {
                if (Objects.equals(EnvironmentData.idOf(rep.getAmcId()), EnvironmentData.idOf(amcId))) {
                    for (long[] window : windows(rep, from, to)) {
                        if (rep instanceof RepetitiveRsaAllocation rsa) {
                            rsas.add(withTimes(rsa.getRsaAllocation().copy(), window[0], window[1]));
                        } else {
                            CdrAllocation cdr = withTimes(((RepetitiveCdrAllocation) rep).getCdrAllocation().copy(),
                                    window[0], window[1]);
                            cdr.setRsas(new AirspaceHeader[0]);
                            cdrs.add(cdr);
                        }
                    }
                }
            }
            state.setRsas(rsas.toArray(new RsaAllocation[0]));
            state.setManualCdrs(cdrs.toArray(new CdrAllocation[0]));
        }
        return ok(create(plan));
    }

    /**
     * Creates a UUP from a stored plan, in the given group, starting at the group's start time (a UUP group's), else
     * at the data release's next UUP start time within the plan's validity, else with the plan; it keeps what the
     * plan states from then on.
     */
    @Override
    public MethodResult<ValidationReport> createUupFromAup(DataRelease dr, AupHeader aupRef, String aupGroupId,
            ClientContext ctx) {
        AbstractAup origin = plans.get(aupRef.getUid());
        if (origin == null) {
            return ok(fatal(aupRef.getUid(), "Unknown plan " + aupRef.getUid()));
        }
        long start = origin.getValidity().getStart().getTime();
        long end = origin.getValidity().getEnd().getTime();
        List<DateTime> starts = new ArrayList<>(nextUupStartTimes.getOrDefault(releaseKey(dr), List.of()));
        AupGroup group = aupGroupId == null ? null : groups.get(aupGroupId);
        if (group != null && group.getGroupType() == AUPType.UPDATE) {
            starts.add(0, group.getStartTime());
        }
        for (DateTime time : starts) {
            if (time.getTime() >= start && time.getTime() < end) {
                start = time.getTime();
                break;
            }
        }
        Uup uup = new Uup();
        try {
            copyFields(origin, uup, AbstractAup.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        uup.setOriginatingAup(header(origin));
        uup.setBid(null);
        uup.setStatus(AupStatus.INTENT);
        uup.setSentToAme(false);
        uup.setValidity(period(start, end));
        List<AupState> states = new ArrayList<>();
        for (AupState state : uup.getStates()) {
            if (time(state.getPeriod().getEnd()) > start) {
                state.getPeriod().setStart(new DateTime(Math.max(start, time(state.getPeriod().getStart()))));
                state.setAupGroupId(aupGroupId);
                state.setRsas(from(state.getRsas(), start, new RsaAllocation[0]));
                state.setImplicitRsas(from(state.getImplicitRsas(), start, new RsaAllocation[0]));
                state.setImplicitCdrs(from(state.getImplicitCdrs(), start, new CdrAllocation[0]));
                state.setManualCdrs(from(state.getManualCdrs(), start, new CdrAllocation[0]));
                states.add(state);
            }
        }
        uup.setStates(states.toArray(new AupState[0]));
        return ok(create(uup));
    }

    /** Stores a new plan unless an AUP of the AMC and group overlaps it. */
    private ValidationReport create(AbstractAup plan) {
        if (plan.getValidity() == null || plan.getStates().length == 0) {
            return fatal(null, "A plan needs a validity and states");
        }
        for (AbstractAup other : plans.values()) {
            if (plan instanceof Aup && other instanceof Aup && Objects.equals(amcOf(other), amcOf(plan))
                    && Objects.equals(groupOf(other), groupOf(plan))
                    && overlaps(other.getValidity(), plan.getValidity())) {
                return fatal(null, "AUP " + other.getBid() + " already exists for " + amcOf(plan));
            }
        }
        if (plan.getStatus() == null) {
            plan.setStatus(AupStatus.INTENT);
        }
        add(plan);
        return report(plan.getUid(), List.of());
    }

    /** Stores a new plan under a new uid. */
    private void add(AbstractAup plan) {
        plan.setUid(newId(plan instanceof Aup ? "AUP-" : "UUP-"));
        if (plan.getBid() == null) {
            plan.setBid((plan instanceof Aup ? "AUP" : "UUP") + " for " + amcOf(plan) + " (" + FORMAT.format(
                    plan.getValidity().getStart()) + " to " + FORMAT.format(plan.getValidity().getEnd()) + ")");
        }
        save(plan);
    }

    /** Stores a plan with a new last update time and its CDRs merged. */
    private void save(AbstractAup plan) {
        lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
        plan.setLastUpdate(new DateTime(lastUpdate));
        for (AupState state : plan.getStates()) {
            state.setMergedCdrs(Arrays.stream(merge(cdrs(state))).map(MergedCdrAllocation::getResult)
                    .toArray(CdrAllocation[]::new));
        }
        plans.put(plan.getUid(), plan);
    }

    /** Replaces the stored plan by the one sent, keeping its status. */
    @Override
    public MethodResult<ValidationReport> update(DataRelease dr, UnitHeader amcId, AbstractAup aup, ClientContext ctx) {
        ValidationReport refused = refusal(aup);
        if (refused != null) {
            return ok(refused);
        }
        AbstractAup plan = copy(aup);
        plan.setStatus(plans.get(aup.getUid()).getStatus());
        save(plan);
        return ok(report(plan.getUid(), List.of()));
    }

    /** @return an error when the plan sent is not stored, or not as last updated ("Timestamp mismatch"); else null */
    private ValidationReport refusal(AbstractAup aup) {
        AbstractAup stored = plans.get(aup.getUid());
        if (stored == null) {
            return fatal(aup.getUid(), "Unknown plan " + aup.getUid());
        }
        return time(stored.getLastUpdate()) == time(aup.getLastUpdate()) ? null
                : fatal(aup.getUid(), "Timestamp mismatch");
    }

    @Override
    public MethodResult<BooleanStatus> remove(DataRelease dr, UnitHeader amcId, AupHeader aupRef, ClientContext ctx) {
        return ok(status(plans.remove(aupRef.getUid()) != null));
    }

    @Override
    public MethodResult<AbstractAup> retrieve(DataRelease dr, AupHeader aupRef, ClientContext ctx) {
        AbstractAup plan = plans.get(aupRef.getUid());
        return ok(plan == null ? null : copy(plan));
    }

    /** @return the plan, and as availabilities each RSA its states' AMCs own, over each state at the RSA's levels */
    @Override
    public MethodResult<EditableAup> retrieveEditable(DataRelease dr, AupHeader aupRef, ClientContext ctx) {
        AbstractAup plan = plans.get(aupRef.getUid());
        if (plan == null) {
            return ok(null);
        }
        EditableAup editable = new EditableAup();
        editable.setAup(copy(plan));
        List<RsaAllocation> availabilities = new ArrayList<>();
        for (AupState state : plan.getStates()) {
            availabilities.addAll(Arrays.asList(availabilities(state.getAmcId(), state.getPeriod())));
        }
        editable.setAvailabilities(availabilities.toArray(new RsaAllocation[0]));
        return ok(editable);
    }

    @Override
    public MethodResult<AupHeader[]> queryAup(DataRelease dr, AupQueryParameters parameters, ClientContext ctx) {
        return ok(query(Aup.class, parameters, parameters.getAupGroupId()));
    }

    /** Like queryAup; the group is the UUP group context when one is given, else the AUP group. */
    @Override
    public MethodResult<AupHeader[]> queryUup(DataRelease dr, AupQueryParameters parameters, ClientContext ctx) {
        String group = parameters.getUupGroupIdContext() != null ? parameters.getUupGroupIdContext()
                : parameters.getAupGroupId();
        return ok(query(Uup.class, parameters, group));
    }

    private AupHeader[] query(Class<?> kind, AupQueryParameters parameters, String group) {
        List<AupHeader> found = new ArrayList<>();
        for (AbstractAup plan : plans.values()) {
            if (kind.isInstance(plan) && EnvironmentData.matches(amcOf(plan), parameters.getAmcIdPattern())
                    && Objects.equals(groupOf(plan), group)
                    && (parameters.getReferencePeriod() == null
                    || overlaps(plan.getValidity(), parameters.getReferencePeriod()))) {
                found.add(header(plan));
            }
        }
        return found.toArray(new AupHeader[0]);
    }

    // ---- status

    /** @return an error for each statement of an RSA or route the environment lacks or lying outside the validity */
    @Override
    public MethodResult<ValidationReport> validateForPromote(DataRelease dr, AbstractAup aup, ClientContext ctx) {
        return ok(report(aup.getUid(), check(aup)));
    }

    private List<ValidationReportItem> check(AbstractAup plan) {
        List<ValidationReportItem> errors = new ArrayList<>();
        for (AupState state : plan.getStates()) {
            for (RsaAllocation rsa : state.getRsas()) {
                check(errors, "RSA " + EnvironmentData.idOf(rsa.getRsa()), env.rsa(rsa.getRsa()) != null, rsa, plan);
            }
            for (CdrAllocation cdr : cdrs(state)) {
                String route = EnvironmentData.idOf(cdr.getRoute());
                check(errors, "Route " + route, env.routes.containsKey(route), cdr, plan);
            }
        }
        return errors;
    }

    private static void check(List<ValidationReportItem> errors, String what, boolean known, AupStatement statement,
            AbstractAup plan) {
        if (!known) {
            errors.add(error(what + " is not known"));
        }
        if (time(statement.getStartTime()) < time(plan.getValidity().getStart())
                || time(statement.getEndTime()) > time(plan.getValidity().getEnd())) {
            errors.add(error(what + " is allocated outside the validity of " + plan.getBid()));
        }
    }

    /** Stores the plan sent one status up (INTENT, DRAFT, READY, RELEASED) unless validation finds errors. */
    @Override
    public MethodResult<ValidationReport> promote(DataRelease dr, UnitHeader amcId, AbstractAup aup,
            ClientContext ctx) {
        ValidationReport refused = refusal(aup);
        if (refused != null) {
            return ok(refused);
        }
        List<ValidationReportItem> errors = check(aup);
        if (errors.isEmpty()) {
            AbstractAup plan = copy(aup);
            AupStatus status = plans.get(aup.getUid()).getStatus();
            plan.setStatus(status == AupStatus.RELEASED ? status : AupStatus.values()[status.ordinal() + 1]);
            save(plan);
        }
        return ok(report(aup.getUid(), errors));
    }

    /** Moves a READY or RELEASED plan back to DRAFT; false if it moved none (no such plan, or INTENT or DRAFT). */
    @Override
    public MethodResult<BooleanStatus> demote(DataRelease dr, UnitHeader amcId, AupHeader aupRef, ClientContext ctx) {
        return ok(status(demote(plans.get(aupRef.getUid()))));
    }

    /** Like demote, for the AMC's own plans only. */
    @Override
    public MethodResult<BooleanStatus> demoteForAmc(DataRelease dr, UnitHeader amcId, AupHeader aupRef,
            ClientContext ctx) {
        AbstractAup plan = plans.get(aupRef.getUid());
        boolean own = plan != null && Objects.equals(amcOf(plan), EnvironmentData.idOf(amcId));
        return ok(status(own && demote(plan)));
    }

    private boolean demote(AbstractAup plan) {
        if (plan == null || plan.getStatus() != AupStatus.READY && plan.getStatus() != AupStatus.RELEASED) {
            return false;
        }
        plan.setStatus(AupStatus.DRAFT);
        save(plan);
        return true;
    }

    @Override
    public MethodResult<ValidationReport> publishAups(DataRelease dr, Date date, ClientContext ctx) {
        return ok(publish(Aup.class, date));
    }

    @Override
    public MethodResult<ValidationReport> publishUups(DataRelease dr, Date date, ClientContext ctx) {
        return ok(publish(Uup.class, date));
    }

    /**
     * Releases the READY operational plans starting within the date's AUP day, 06:00 to 06:00 the next day (AUPs
     * are then sent to AME); reports as warnings the plans of that day left unreleased, and an error when it
     * released none.
     */
    private ValidationReport publish(Class<?> kind, Date date) {
        List<ValidationReportItem> items = new ArrayList<>();
        boolean released = false;
        long aupDay = date.getTime() + AUP_DAY_START;
        for (AbstractAup plan : plans.values()) {
            long start = plan.getValidity().getStart().getTime();
            if (kind.isInstance(plan) && groupOf(plan) == null && start >= aupDay && start < aupDay + DAY) {
                if (plan.getStatus() == AupStatus.READY) {
                    plan.setStatus(AupStatus.RELEASED);
                    plan.setSentToAme(plan instanceof Aup);
                    save(plan);
                    released = true;
                } else if (plan.getStatus() != AupStatus.RELEASED) {
                    ValidationReportItem item = error(plan.getBid() + " is " + plan.getStatus() + ", not released");
                    item.setClassification(ValidationClassification.WARNING);
                    items.add(item);
                }
            }
        }
        if (!released) {
            items.add(error("No READY " + kind.getSimpleName().toUpperCase() + " of " + FORMAT.format(date)
                    + " to release"));
        }
        return report(null, items);
    }

    // ---- CDRs and routes

    @Override
    public MethodResult<CdrAllocation[]> expandAupRsaCdrs(DataRelease dr, UnitHeader amcId, AirspaceHeader rsa,
            RsaAllocation[] allocations, Period period, ClientContext ctx) {
        return ok(expand(rsa, allocations, period));
    }

    @Override
    public MethodResult<CdrAllocation[]> expandUupRsaCdrs(DataRelease dr, UnitHeader amcId, AirspaceHeader rsa,
            RsaAllocation[] allocations, Period period, ClientContext ctx) {
        return ok(expand(rsa, allocations, period));
    }

    /**
     * @return for each allocation (the same one sent twice counting once), the portions the RSA opens, within the
     *         period at the allocation's levels
     */
    private CdrAllocation[] expand(AirspaceHeader header, RsaAllocation[] allocations, Period period) {
        Rsa rsa = env.rsa(header);
        Map<String, CdrAllocation> cdrs = new LinkedHashMap<>();
        for (RsaAllocation allocation : rsa == null || allocations == null ? new RsaAllocation[0] : allocations) {
            long start = Math.max(time(allocation.getStartTime()), period == null ? 0 : time(period.getStart()));
            long end = Math.min(time(allocation.getEndTime()), period == null ? Long.MAX_VALUE : time(period.getEnd()));
            for (Portion portion : start < end ? rsa.portions() : List.<Portion>of()) {
                CdrAllocation cdr = cdr(portion, header, start, end, allocation.getFlRange());
                cdr.setFirUirIds(allocation.getFirUirIds() == null ? null : allocation.getFirUirIds().clone());
                AltitudeRange levels = cdr.getFlRange();
                cdrs.putIfAbsent(portionKey(cdr) + " " + start + " " + end + " " + (levels == null ? ""
                        : levels.getMin().getValue() + "-" + levels.getMax().getValue()), cdr);
            }
        }
        return cdrs.values().toArray(new CdrAllocation[0]);
    }

    /** @return the portions opened by the plan AMC's RSAs the stored plan does not allocate, over the period */
    @Override
    public MethodResult<CdrAllocation[]> expandAllUnallocatedRsas(DataRelease dr, AupHeader aupRef, Period period,
            ClientContext ctx) {
        AbstractAup plan = plans.get(aupRef.getUid());
        List<CdrAllocation> cdrs = new ArrayList<>();
        if (plan != null) {
            Set<String> allocated = new LinkedHashSet<>();
            for (AupState state : plan.getStates()) {
                Arrays.stream(state.getRsas()).forEach(rsa -> allocated.add(EnvironmentData.idOf(rsa.getRsa())));
            }
            for (Rsa rsa : env.rsasOf(amcOf(plan))) {
                for (Portion portion : allocated.contains(rsa.id()) ? List.<Portion>of() : rsa.portions()) {
                    cdrs.add(cdr(portion, env.airspace(rsa.id()), time(period.getStart()), time(period.getEnd()),
                            EnvironmentData.range(rsa)));
                }
            }
        }
        return ok(cdrs.toArray(new CdrAllocation[0]));
    }

    @Override
    public MethodResult<MergedCdrAllocation[]> mergeAupCdrs(DataRelease dr, CdrAllocation[] cdrs, ClientContext ctx) {
        return ok(merge(cdrs));
    }

    @Override
    public MethodResult<MergedCdrAllocation[]> mergeUupCdrs(DataRelease dr, CdrAllocation[] cdrs, ClientContext ctx) {
        return ok(merge(cdrs));
    }

    /**
     * @return the statements of a same route portion and category whose periods overlap or touch, merged (periods
     *         and level bands joined, linked RSAs gathered), each with the indexes of its contributors
     */
    private static MergedCdrAllocation[] merge(CdrAllocation[] cdrs) {
        List<CdrAllocation> sorted = new ArrayList<>(Arrays.asList(cdrs));
        sorted.sort(Comparator.comparing(InMemoryFuaService::portionKey)
                .thenComparingLong(cdr -> time(cdr.getStartTime())));
        List<MergedCdrAllocation> merges = new ArrayList<>();
        MergedCdrAllocation merge = null;
        for (CdrAllocation cdr : sorted) {
            CdrAllocation result = merge == null ? null : merge.getResult();
            if (result != null && portionKey(result).equals(portionKey(cdr))
                    && time(cdr.getStartTime()) <= time(result.getEndTime())) {
                if (time(cdr.getEndTime()) > time(result.getEndTime())) {
                    result.setEndTime(cdr.getEndTime().copy());
                }
                result.setFlRange(join(result.getFlRange(), cdr.getFlRange()));
                Set<AirspaceHeader> rsas = new LinkedHashSet<>(Arrays.asList(result.getRsas()));
                rsas.addAll(Arrays.asList(cdr.getRsas()));
                result.setRsas(rsas.toArray(new AirspaceHeader[0]));
                int[] ids = Arrays.copyOf(merge.getContributorIds(), merge.getContributorIds().length + 1);
                ids[ids.length - 1] = cdr.getIndex();
                merge.setContributorIds(ids);
            } else {
                merge = new MergedCdrAllocation();
                merge.setResult(cdr.copy());
                merge.setContributorIds(new int[] {cdr.getIndex()});
                merges.add(merge);
            }
        }
        return merges.toArray(new MergedCdrAllocation[0]);
    }

    private static String portionKey(CdrAllocation cdr) {
        return EnvironmentData.idOf(cdr.getRoute()) + " " + EnvironmentData.idOf(cdr.getFromPoint()) + " "
                + EnvironmentData.idOf(cdr.getToPoint()) + " " + cdr.getCdrCategory();
    }

    /** @return a new band from the lower minimum to the higher maximum; the other band when one is null */
    private static AltitudeRange join(AltitudeRange a, AltitudeRange b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        AltitudeRange range = new AltitudeRange();
        range.setMin(a.getMin().getValue() <= b.getMin().getValue() ? a.getMin() : b.getMin());
        range.setMax(a.getMax().getValue() >= b.getMax().getValue() ? a.getMax() : b.getMax());
        return range;
    }

    @Override
    public MethodResult<ManageableRoutes> getAupManageableRoutesForAmc(DataRelease dr, UnitHeader amcId,
            Period period, ClientContext ctx) {
        return ok(manageableRoutes(amcId));
    }

    @Override
    public MethodResult<ManageableRoutes> getUupManageableRoutesForAmc(DataRelease dr, UnitHeader amcId,
            Period period, ClientContext ctx) {
        return ok(manageableRoutes(amcId));
    }

    @Override
    public MethodResult<ManageableRoutes> getRepManageableRoutesForAmc(DataRelease dr, UnitHeader amcId,
            Period period, ClientContext ctx) {
        return ok(manageableRoutes(amcId));
    }

    /**
     * @return the routes with portions linked to the AMC's RSAs: closing routes where a portion is of CDR category
     *         ZERO or ONE (closed while the RSA is active), opening routes where one is of another category
     */
    private ManageableRoutes manageableRoutes(UnitHeader amc) {
        Set<String> opening = new LinkedHashSet<>();
        Set<String> closing = new LinkedHashSet<>();
        for (Rsa rsa : env.rsasOf(EnvironmentData.idOf(amc))) {
            for (Portion portion : rsa.portions()) {
                boolean closes = portion.category() == CdrCategory.ZERO || portion.category() == CdrCategory.ONE;
                (closes ? closing : opening).add(portion.route());
            }
        }
        ManageableRoutes manageable = new ManageableRoutes();
        manageable.setOpeningRoutes(opening.stream().map(env::route).toArray(RouteHeader[]::new));
        manageable.setClosingRoutes(closing.stream().map(env::route).toArray(RouteHeader[]::new));
        return manageable;
    }

    @Override
    public MethodResult<CdrAllocation[]> getAupMngRoutePortionsForRouteForAmc(DataRelease dr, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext ctx) {
        return ok(routePortions(amcId, route, period));
    }

    @Override
    public MethodResult<CdrAllocation[]> getUupMngRoutePortionsForRouteForAmc(DataRelease dr, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext ctx) {
        return ok(routePortions(amcId, route, period));
    }

    @Override
    public MethodResult<CdrAllocation[]> getRepMngRoutePortionsForRouteForAmc(DataRelease dr, UnitHeader amcId,
            RouteHeader route, Period period, ClientContext ctx) {
        return ok(routePortions(amcId, route, period));
    }

    /** @return the route's portions the AMC's RSAs open, over the period at the RSA's levels, linked to no RSA */
    private CdrAllocation[] routePortions(UnitHeader amc, RouteHeader route, Period period) {
        Map<String, CdrAllocation> portions = new LinkedHashMap<>();
        for (Rsa rsa : env.rsasOf(EnvironmentData.idOf(amc))) {
            for (Portion portion : rsa.portions()) {
                if (portion.route().equals(EnvironmentData.idOf(route))) {
                    portions.putIfAbsent(portion.from() + "-" + portion.to(), cdr(portion, null,
                            time(period.getStart()), time(period.getEnd()), EnvironmentData.range(rsa)));
                }
            }
        }
        return portions.values().toArray(new CdrAllocation[0]);
    }

    private CdrAllocation cdr(Portion portion, AirspaceHeader rsa, long start, long end, AltitudeRange levels) {
        CdrAllocation cdr = withTimes(new CdrAllocation(), start, end);
        cdr.setRoute(env.route(portion.route()));
        cdr.setFromPoint(env.point(portion.from()));
        cdr.setToPoint(env.point(portion.to()));
        cdr.setCdrCategory(portion.category());
        cdr.setFlRange(copy(levels));
        cdr.setRsas(rsa == null ? new AirspaceHeader[0] : new AirspaceHeader[] {rsa});
        return cdr;
    }

    // ---- units, RSAs and their allocations

    /** @return the AMC's header for each AIRAC cycle the period overlaps, applicable to the overlap */
    @Override
    public MethodResult<AmcIdByAiracPeriod[]> getAmcIds(String amcId, Period period, ClientContext ctx) {
        UnitHeader amc = env.unit(amcId);
        List<AmcIdByAiracPeriod> ids = new ArrayList<>();
        long start = time(period.getStart());
        long end = time(period.getEnd());
        for (long cycle = AIRAC_2401 + Math.floorDiv(start - AIRAC_2401, AIRAC) * AIRAC;
                amc != null && amc.getUnitType() == UnitType.AMC && (cycle < end || ids.isEmpty()); cycle += AIRAC) {
            AmcIdByAiracPeriod id = new AmcIdByAiracPeriod();
            id.setAmc(amc);
            id.setApplicability(period(Math.max(cycle, start), Math.min(cycle + AIRAC, end)));
            ids.add(id);
        }
        return ok(ids.toArray(new AmcIdByAiracPeriod[0]));
    }

    @Override
    public MethodResult<String> getAnuId(ClientContext ctx) {
        return ok(env.user);
    }

    /**
     * @return for each unit, each RSA of the AMC (or of the FMP's AMCs): its owner, its availability over the period
     *         and its allocations in the operational plans within the period
     */
    @Override
    public MethodResult<UnitRsaAllocationInfo[]> getRsaAllocationInfo(DataRelease dr, UnitHeader[] units,
            UnitType unitType, Period period, ClientContext ctx) {
        List<UnitRsaAllocationInfo> infos = new ArrayList<>();
        for (UnitHeader unit : units) {
            String id = EnvironmentData.idOf(unit);
            List<String> amcs = unitType == UnitType.FMP ? env.fmpAmcs.getOrDefault(id, List.of()) : List.of(id);
            List<RsaAllocationInfo> rsas = new ArrayList<>();
            for (Rsa rsa : env.rsas.values()) {
                if (amcs.contains(rsa.amc())) {
                    RsaAllocation[] allocations = allocations(rsa.id(), period);
                    RsaAllocationInfo info = new RsaAllocationInfo();
                    info.setRsa(env.airspace(rsa.id()));
                    info.setLeadAmc(env.unit(rsa.amc()));
                    info.setCategory(allocations.length == 0 ? null : allocations[0].getAupCategory());
                    info.setAvailabilities(
                            new AllocationPeriod[] {allocationPeriod(period, EnvironmentData.range(rsa))});
                    info.setAllocations(Arrays.stream(allocations).map(allocation -> allocationPeriod(
                            period(time(allocation.getStartTime()), time(allocation.getEndTime())),
                            allocation.getFlRange())).toArray(AllocationPeriod[]::new));
                    rsas.add(info);
                }
            }
            UnitRsaAllocationInfo info = new UnitRsaAllocationInfo();
            info.setUnit(unit);
            info.setRsaAllocations(rsas.toArray(new RsaAllocationInfo[0]));
            infos.add(info);
        }
        return ok(infos.toArray(new UnitRsaAllocationInfo[0]));
    }

    private static AllocationPeriod allocationPeriod(Period period, AltitudeRange levels) {
        AllocationPeriod allocation = new AllocationPeriod();
        allocation.setPeriod(period);
        allocation.setFlRange(levels);
        return allocation;
    }

    @Override
    public MethodResult<RsaAllocation[]> getAupRsaAllocationsForAmc(UnitHeader amcId, Period period,
            ClientContext ctx) {
        return ok(availabilities(amcId, period));
    }

    @Override
    public MethodResult<RsaAllocation[]> getUupRsaAllocationsForAmc(UnitHeader amcId, Period period,
            ClientContext ctx) {
        return ok(availabilities(amcId, period));
    }

    /** @return as availabilities the user may pick, each RSA the AMC owns, over the period at the RSA's levels */
    private RsaAllocation[] availabilities(UnitHeader amc, Period period) {
        return env.rsasOf(EnvironmentData.idOf(amc)).stream().map(rsa -> availability(rsa, period))
                .toArray(RsaAllocation[]::new);
    }

    /** @return the RSA available over the period at its levels, under its AUP category */
    private RsaAllocation availability(Rsa rsa, Period period) {
        RsaAllocation availability = withTimes(new RsaAllocation(), time(period.getStart()), time(period.getEnd()));
        availability.setRsa(env.airspace(rsa.id()));
        availability.setFlRange(EnvironmentData.range(rsa));
        availability.setAupCategory(rsa.category());
        availability.setRespUnit(rsa.amc());
        availability.setFbz(false);
        return availability;
    }

    /** @return copies of the RSA's allocations in the operational plans, cut to the period */
    private RsaAllocation[] allocations(String rsa, Period period) {
        List<RsaAllocation> found = new ArrayList<>();
        for (AbstractAup plan : plans.values()) {
            for (AupState state : groupOf(plan) == null ? plan.getStates() : new AupState[0]) {
                for (RsaAllocation allocation : state.getRsas()) {
                    long start = Math.max(time(allocation.getStartTime()), time(period.getStart()));
                    long end = Math.min(time(allocation.getEndTime()), time(period.getEnd()));
                    if (rsa.equals(EnvironmentData.idOf(allocation.getRsa())) && start < end) {
                        found.add(withTimes(allocation.copy(), start, end));
                    }
                }
            }
        }
        return found.toArray(new RsaAllocation[0]);
    }

    /** @return for each RSA uid (or id) the environment knows, its FUA restrictions (a group with its members) */
    @Override
    public MethodResult<RsaFuaRestrictionWithDefaultActive[]> getFuaRestrictionsForRsas(DataRelease dr, Period period,
            String[] rsaIds, ClientContext ctx) {
        List<RsaFuaRestrictionWithDefaultActive> found = new ArrayList<>();
        for (String id : rsaIds) {
            Rsa rsa = env.rsas.get(id.substring(id.indexOf(':') + 1));
            if (rsa != null) {
                RsaFuaRestrictionWithDefaultActive restrictions = new RsaFuaRestrictionWithDefaultActive();
                restrictions.setRsa(env.airspace(rsa.id()));
                restrictions.setFuaRestrictions(rsa.restrictions().stream().map(r -> {
                    FuaRestrictionWithDefaultActive restriction = new FuaRestrictionWithDefaultActive();
                    restriction.setFuaRestrictionOrGroup(env.restriction(r));
                    restriction.setDefaultActive(env.restrictions.get(r).defaultActive());
                    restriction.setChildren(env.restrictions.get(r).members().stream().map(env::restriction)
                            .toArray(EnvObjectHeader[]::new));
                    return restriction;
                }).toArray(FuaRestrictionWithDefaultActive[]::new));
                found.add(restrictions);
            }
        }
        return ok(found.toArray(new RsaFuaRestrictionWithDefaultActive[0]));
    }

    // ---- repetitive statements

    @Override
    public MethodResult<ValidationReport> createRepetitive(DataRelease dr, UnitHeader amcId,
            RepetitiveStatement repetitive, ClientContext ctx) {
        RepetitiveStatement rep = copy(repetitive);
        rep.setUid(newId("REP-"));
        return ok(saveRepetitive(amcId, rep));
    }

    @Override
    public MethodResult<ValidationReport> updateRepetitive(DataRelease dr, UnitHeader amcId,
            RepetitiveStatement repetitive, ClientContext ctx) {
        if (!repetitives.containsKey(repetitive.getUid())) {
            return ok(fatal(repetitive.getUid(), "Unknown repetitive " + repetitive.getUid()));
        }
        return ok(saveRepetitive(amcId, copy(repetitive)));
    }

    /** Stores a repetitive statement, of the AMC when it names none, its uid as business id when it has none. */
    private ValidationReport saveRepetitive(UnitHeader amc, RepetitiveStatement rep) {
        rep.setAmcId(rep.getAmcId() != null ? rep.getAmcId() : amc);
        rep.setBid(rep.getBid() != null ? rep.getBid() : rep.getUid());
        repetitives.put(rep.getUid(), rep);
        return report(rep.getUid(), List.of());
    }

    @Override
    public MethodResult<BooleanStatus> removeRepetitive(DataRelease dr, UnitHeader amcId,
            EnvObjectHeader repetitiveRef, ClientContext ctx) {
        return ok(status(repetitives.remove(repetitiveRef.getUid()) != null));
    }

    /** @return the AMC's repetitive statements whose time frame overlaps the period */
    @Override
    public MethodResult<RepetitiveAupHeader[]> queryRepetitive(DataRelease dr, RepAllocQueryParameters parameters,
            ClientContext ctx) {
        List<RepetitiveAupHeader> found = new ArrayList<>();
        for (RepetitiveStatement rep : repetitives.values()) {
            long[] frame = timeFrame(rep);
            if (Objects.equals(EnvironmentData.idOf(rep.getAmcId()), EnvironmentData.idOf(parameters.getAmcId()))
                    && (parameters.getReferencePeriod() == null
                    || overlaps(frame[0], frame[1], parameters.getReferencePeriod()))) {
                RepetitiveAupHeader header = new RepetitiveAupHeader();
                header.setUid(rep.getUid());
                header.setBusinessId(rep.getBid());
                header.setRepetitiveType(rep instanceof RepetitiveRsaAllocation ? RepetitiveAupType.RSA
                        : RepetitiveAupType.CDR);
                found.add(header);
            }
        }
        return ok(found.toArray(new RepetitiveAupHeader[0]));
    }

    @Override
    public MethodResult<RepetitiveStatement> retrieveRepetitive(DataRelease dr, EnvObjectHeader repetitiveRef,
            ClientContext ctx) {
        RepetitiveStatement rep = repetitives.get(repetitiveRef.getUid());
        return ok(rep == null ? null : copy(rep));
    }

    /** @return the statement's time frame, unlimited where it gives no bound */
    private static long[] timeFrame(RepetitiveStatement rep) {
        ExtendedPeriod frame = rep.getApplicability() == null ? null : rep.getApplicability().getTimeFrame();
        ExtendedDatesPair pair = frame == null ? null : frame.getExtendedDatesPair();
        ExtendedDate wef = pair == null ? null : pair.getWef();
        ExtendedDate til = pair == null ? null : pair.getTil();
        return new long[] {wef == null || wef.getConcrete() == null ? Long.MIN_VALUE : wef.getConcrete().getTime(),
                til == null || til.getConcrete() == null ? Long.MAX_VALUE : til.getConcrete().getTime()};
    }

    /**
     * @return the periods within [from, to) in which the statement applies: its time frame, and the days and
     *         daily window of its pattern (e.g. "MON-SUN 0000-2400", "TUE,THU 0800-1200"); adjacent days joined;
     *         within them, the times of day of an allocation lasting less than a day
     */
    private static List<long[]> windows(RepetitiveStatement rep, long from, long to) {
        long[] frame = timeFrame(rep);
        String pattern = rep.getApplicability() == null || rep.getApplicability().getTimePattern() == null
                ? "MON-SUN 0000-2400" : rep.getApplicability().getTimePattern().trim();
        String[] parts = pattern.split("\\s+");
        Set<Integer> days = new TreeSet<>();
        for (String range : parts[0].split(",")) {
            String[] ends = range.split("-");
            int first = WEEK_DAYS.indexOf(ends[0]);
            int last = WEEK_DAYS.indexOf(ends[ends.length - 1]);
            for (int day = first; first >= 0 && last >= 0; day = (day + 1) % 7) {
                days.add(day);
                if (day == last) {
                    break;
                }
            }
        }
        String[] hours = (parts.length > 1 ? parts[1] : "0000-2400").split("-");
        List<long[]> windows = new ArrayList<>();
        for (long day = Math.floorDiv(from, DAY) * DAY; day < to; day += DAY) {
            long start = Math.max(Math.max(from, frame[0]), day + minutes(hours[0]) * 60000L);
            long end = Math.min(Math.min(to, frame[1]), day + minutes(hours[1]) * 60000L);
            if (days.contains(LocalDate.ofEpochDay(day / DAY).getDayOfWeek().ordinal()) && start < end) {
                if (!windows.isEmpty() && windows.get(windows.size() - 1)[1] == start) {
                    windows.get(windows.size() - 1)[1] = end;
                } else {
                    windows.add(new long[] {start, end});
                }
            }
        }
        return recurring(rep instanceof RepetitiveRsaAllocation rsa ? rsa.getRsaAllocation()
                : ((RepetitiveCdrAllocation) rep).getCdrAllocation(), windows);
    }

    /**
     * @return the parts of the windows the allocation covers, recurring each day at its times of day, when it lasts
     *         less than a day; else the windows
     */
    private static List<long[]> recurring(AupStatement allocation, List<long[]> windows) {
        long start = Math.floorMod(time(allocation.getStartTime()), DAY);
        long length = time(allocation.getEndTime()) - time(allocation.getStartTime());
        if (length <= 0 || length >= DAY) {
            return windows;
        }
        List<long[]> parts = new ArrayList<>();
        for (long[] window : windows) {
            for (long day = Math.floorDiv(window[0], DAY) * DAY - DAY; day < window[1]; day += DAY) {
                long partStart = Math.max(window[0], day + start);
                long partEnd = Math.min(window[1], day + start + length);
                if (partStart < partEnd) {
                    parts.add(new long[] {partStart, partEnd});
                }
            }
        }
        return parts;
    }

    private static long minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60L + Integer.parseInt(hhmm.substring(2, 4));
    }

    // ---- next UUP start times

    @Override
    public MethodResult<ValidationReport> setNextUupStartTimes(DataRelease dr, DateTime[] startTimes,
            ClientContext ctx) {
        nextUupStartTimes.put(releaseKey(dr), Arrays.stream(startTimes).map(DateTime::copy).toList());
        return ok(report(null, List.of()));
    }

    @Override
    public MethodResult<DateTime[]> getNextUupStartTimes(DataRelease dr, ClientContext ctx) {
        return ok(nextUupStartTimes.getOrDefault(releaseKey(dr), List.of()).stream().map(DateTime::copy)
                .toArray(DateTime[]::new));
    }

    private static String releaseKey(DataRelease release) {
        return release == null ? null : release.getId();
    }

    // ---- helpers

    private static <T> MethodResult<T> ok(T value) {
        return new MethodResult<>(value);
    }

    private String newId(String prefix) {
        return prefix + ++lastId;
    }

    private static BooleanStatus status(boolean value) {
        BooleanStatus status = new BooleanStatus();
        status.setStatus(value);
        return status;
    }

    private static ValidationReportItem error(String message) {
        ValidationReportItem item = new ValidationReportItem();
        item.setClassification(ValidationClassification.FATAL);
        item.setErrorContexts(new ValidationContext[0]);
        item.setErrorMessage(message);
        return item;
    }

    private static ValidationReport report(String uid, List<ValidationReportItem> items) {
        ValidationReport report = new ValidationReport();
        report.setUid(uid);
        report.setErrors(items.toArray(new ValidationReportItem[0]));
        return report;
    }

    private static ValidationReport fatal(String uid, String message) {
        return report(uid, List.of(error(message)));
    }

    private static String groupOf(AbstractAup plan) {
        return plan.getStates().length == 0 ? null : plan.getStates()[0].getAupGroupId();
    }

    private static String amcOf(AbstractAup plan) {
        return plan.getStates().length == 0 ? null : EnvironmentData.idOf(plan.getStates()[0].getAmcId());
    }

    private static AupHeader header(AbstractAup plan) {
        AupHeader header = new AupHeader();
        header.setUid(plan.getUid());
        header.setBusinessId(plan.getBid());
        header.setUpdate(plan instanceof Uup);
        header.setAmcId(plan.getStates().length == 0 ? null : plan.getStates()[0].getAmcId());
        header.setStatus(plan.getStatus());
        header.setValidity(DateTimePeriodHelperBase.createDateTimePeriod(time(plan.getValidity().getStart()),
                time(plan.getValidity().getEnd())));
        header.setLastUpdate(time(plan.getLastUpdate()));
        return header;
    }

    private static long time(DateTime time) {
        return time == null ? 0 : time.getTime();
    }

    private static Period period(long start, long end) {
        Period period = new Period();
        period.setStart(new DateTime(start));
        period.setEnd(new DateTime(end));
        return period;
    }

    private static Period shifted(Period period, long shift) {
        return period(time(period.getStart()) + shift, time(period.getEnd()) + shift);
    }

    private static boolean overlaps(Period a, Period b) {
        return overlaps(time(a.getStart()), time(a.getEnd()), b);
    }

    /** @return true if [start, end) overlaps the period; a period of no length counts as its start instant */
    private static boolean overlaps(long start, long end, Period period) {
        long from = time(period.getStart());
        return start < Math.max(time(period.getEnd()), from + 1) && from < end;
    }

    private static <S extends AupStatement> S withTimes(S statement, long start, long end) {
        statement.setStartTime(new DateTime(start));
        statement.setEndTime(new DateTime(end));
        return statement;
    }

    private static CdrAllocation[] cdrs(AupState state) {
        List<CdrAllocation> cdrs = new ArrayList<>(Arrays.asList(state.getImplicitCdrs()));
        cdrs.addAll(Arrays.asList(state.getManualCdrs()));
        return cdrs.toArray(new CdrAllocation[0]);
    }

    /** @return the statements ending after the start, cut to begin no earlier */
    private static <S extends AupStatement> S[] from(S[] statements, long start, S[] none) {
        List<S> kept = new ArrayList<>();
        for (S statement : statements) {
            if (time(statement.getEndTime()) > start) {
                statement.setStartTime(new DateTime(Math.max(start, time(statement.getStartTime()))));
                kept.add(statement);
            }
        }
        return kept.toArray(none);
    }

    private static void shift(AbstractAup plan, long shift) {
        plan.setValidity(shifted(plan.getValidity(), shift));
        for (AupState state : plan.getStates()) {
            state.setPeriod(shifted(state.getPeriod(), shift));
            List<AupStatement> statements = new ArrayList<>(Arrays.asList(state.getRsas()));
            statements.addAll(Arrays.asList(state.getImplicitRsas()));
            statements.addAll(Arrays.asList(cdrs(state)));
            for (AupStatement statement : statements) {
                withTimes(statement, time(statement.getStartTime()) + shift, time(statement.getEndTime()) + shift);
            }
        }
    }

    /** @return a deep copy of a CUA domain object: its fields copied, arrays and objects they hold copied too */
    @SuppressWarnings("unchecked")
    static <T> T copy(T object) {
        if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean
                || object instanceof Character || object instanceof Enum) {
            return object;
        }
        try {
            if (object.getClass().isArray()) {
                Object copy = Array.newInstance(object.getClass().getComponentType(), Array.getLength(object));
                for (int i = 0; i < Array.getLength(object); i++) {
                    Array.set(copy, i, copy(Array.get(object, i)));
                }
                return (T) copy;
            }
            T copy = (T) object.getClass().getConstructor().newInstance();
            copyFields(object, copy, object.getClass());
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + object.getClass(), e);
        }
    }

    /** Sets the fields of type (and its superclasses) in target to copies of those in source. */
    private static void copyFields(Object source, Object target, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(target, copy(field.get(source)));
                }
            }
        }
    }
}
