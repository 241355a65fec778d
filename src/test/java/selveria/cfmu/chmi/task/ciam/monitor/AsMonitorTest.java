/*
 * Tests the airspace status monitor tasks: opening the monitor, querying it by AMC or FMP, and
 * plotting, unplotting and timing it on a map recorder. Query results are read from the last
 * queryCompleted call and flattened into one line per unit or area. In each line, availability and
 * allocation periods are reduced to whether each bound equals DAY's bound, plus the level range.
 * Some tests first save an AUP allocating SVTRA10, so that allocations appear beside
 * availabilities.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.UnitQueryMode;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitor;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitorResult;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.model.map.StateType;
import selveria.cfmu.chmi.stub.MapStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AllocationPeriod;

/** The airspace status monitor, queried by AMC or FMP, and shown on the map. */
public class AsMonitorTest extends CiamTaskTestBase {

    /** Saves an AUP of SVAMCN for DAY allocating SVTRA10 (FL95-245) over the whole day. */
    private void saveAupAllocatingSvtra10() throws Exception {
        savedAup("SVTRA10");
        // Exactly one plan is on the server, so any allocation seen later comes from this AUP.
        assertEquals(1, server.getFuaService().getPlans().size());
    }

    /** @return the monitor lines the screen got last, as "id avail[start-end FLmin-max] alloc[...]" */
    private List<String> shownLines() {
        AirspaceStatusMonitorResult result = (AirspaceStatusMonitorResult) screens.last("queryCompleted").get(0);
        return result.getMonitors().stream().map(m -> m.getEntity().getBusinessId() + " avail" + show(m.getAvailabilities())
                + " alloc" + show(m.getAllocations())).collect(Collectors.toList());
    }

    private static String show(AllocationPeriod[] periods) {
        StringBuilder s = new StringBuilder();
        for (AllocationPeriod p : periods) {
            // 'D' marks a bound equal to DAY's start or end and '?' any other, so a whole-day
            // period prints as DD.
            s.append('[').append(p.getPeriod().getStart().getTime() == DAY.getStart().getTime() ? "D" : "?")
                    .append(p.getPeriod().getEnd().getTime() == DAY.getEnd().getTime() ? "D" : "?").append(" FL")
                    .append(p.getFlRange().getMin().getValue()).append('-').append(p.getFlRange().getMax().getValue())
                    .append(']');
        }
        return s.toString();
    }

    @Test
    public void openTheMonitorAndQueryItByAmcAndByFmp() throws Exception {
        saveAupAllocatingSvtra10();
        CiamAccessManager access = signIn("fua.CreateAUP");
        UnitHeader[] amcs = {unit("SVAMCN")};
        new ASMonitorTask(context, "06:00", amcs, new UnitHeader[] {unit("SVFMP")}, amcs, new UnitHeader[0], access,
                null).execute();
        QueryByUnitModel query = (QueryByUnitModel) screens.last("launchASMonitor").get(0);
        // A user with an own unit opens the monitor in own-unit mode on that AMC.
        assertEquals(UnitQueryMode.OWN_UNIT, query.getMode());
        assertEquals("SVAMCN", query.getSelectedAmcs().get(0).getBusinessId());
        // The default query period is offset 6 h and 30 h from the start of tomorrow, which gives
        // 06:00 tomorrow to 06:00 the day after.
        long tomorrow = DateUtil.getDayAfter(DateUtil.getStartOfDay(DateHelper.createDateTime())).getTime();
        assertEquals(tomorrow + 6 * DateUtil.ONE_HOUR_IN_MSEC, query.getQueryPeriod().getStart().getTime());
        assertEquals(tomorrow + 30 * DateUtil.ONE_HOUR_IN_MSEC, query.getQueryPeriod().getEnd().getTime());

        new AsMonitorQueryByAmcTask(context, Set.of(unit("SVAMCN")), DAY, null).execute();
        // SVTRA10 is allocated over the whole day, while SVTSA21 is available but not allocated.
        assertEquals(List.of("SVAMCN avail alloc", "SVTRA10 avail[DD FL95-245] alloc[DD FL95-245]",
                "SVTSA21 avail[DD FL0-195] alloc"), shownLines());
        AirspaceStatusMonitorResult result = (AirspaceStatusMonitorResult) screens.last("queryCompleted").get(0);
        // The allocated SVTRA10 monitor refers to the one saved AUP.
        assertEquals(1, result.getMonitors().get(1).getAups().length);

        new AsMonitorQueryByFmpTask(context, Set.of(unit("SVFMP")), DAY, null).execute();
        // The FMP query also lists SVD30 and SVR44 beside the two areas of SVAMCN.
        assertEquals(List.of("SVFMP avail alloc", "SVTRA10 avail[DD FL95-245] alloc[DD FL95-245]",
                "SVTSA21 avail[DD FL0-195] alloc", "SVD30 avail[DD FL245-660] alloc", "SVR44 avail[DD FL0-95] alloc"),
                shownLines());
    }

    @Test
    public void monitorQueryRefusesOutOfReleasePeriodsAndMissingReleaseAndLoadsAllUnitsWhenNoneGiven() throws Exception {
        // no unit given: all AMCs of the period, in business id order
        new AsMonitorQueryByAmcTask(context, null, DAY, null).execute();
        // With no AUP saved, the lines show availability only.
        assertEquals(List.of("SVAMCN avail alloc", "SVTRA10 avail[DD FL95-245] alloc", "SVTSA21 avail[DD FL0-195] alloc",
                "SVAMCS avail alloc", "SVD30 avail[DD FL245-660] alloc", "SVR44 avail[DD FL0-95] alloc"), shownLines());

        // an empty selection: nothing asked, nothing shown
        int calls = screens.calls.size();
        new AsMonitorQueryByFmpTask(context, Set.of(), DAY, null).execute();
        // The count of screen calls is unchanged.
        assertEquals(calls, screens.calls.size());

        // a day past the last PREOPS release (DR2713, until 2028-02-17) is refused
        Period late = PeriodHelper.createPeriod(utc("2028-06-01T06:00:00Z"), utc("2028-06-02T06:00:00Z"));
        new AsMonitorQueryByAmcTask(context, Set.of(unit("SVAMCN")), late, null).execute();
        // The refusal is a single notifyMessage call titled "Query Error".
        assertEquals("Query Error", screens.last("notifyMessage").get(1));
        assertTrue(((String) screens.last("notifyMessage").get(2)).contains("not available in current AIRAC period"));
        assertEquals(calls + 1, screens.calls.size());

        // no current data release: reported, not queried
        UnitHeader amc = unit("SVAMCN");
        application.setCurrentDataRelease(null);
        new AsMonitorQueryByAmcTask(context, Set.of(amc), DAY, null).execute();
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        // Each refusal adds exactly one screen call.
        assertEquals(calls + 2, screens.calls.size());
    }

    @Test
    public void plotUnplotAndSetTheMapTime() throws Exception {
        saveAupAllocatingSvtra10();
        new AsMonitorQueryByFmpTask(context, Set.of(unit("SVFMP")), DAY, null).execute();
        List<AirspaceStatusMonitor> monitors = ((AirspaceStatusMonitorResult) screens.last("queryCompleted").get(0))
                .getMonitors();
        MapStub map = new MapStub();

        // Plotting the FMP's monitors adds one map monitor, named after DAY's start and end times.
        new AsMonitorPlotTask(context, map, DAY, null, monitors, null, null).execute();
        assertEquals(1, map.monitors.size());
        MapStub.Monitor monitor = map.monitors.get(0);
        assertEquals("Airspace Status Monitor (2026/12/15 06:00-06:00)", monitor.name);
        MapStub.Info info = (MapStub.Info) monitor.stateInfo.get(StateType.AVAILABILITY_ALOCATION);
        assertEquals(1, info.groups.size());
        MapStub.Group group = (MapStub.Group) info.groups.get(0);
        assertEquals("SVFMP", group.name);
        // Group members keep the order of the queried monitors.
        assertEquals(List.of("SVTRA10", "SVTSA21", "SVD30", "SVR44"), group.members.stream()
                .map(o -> ((MapStub.Uid) ((MapStub.StateObj) o).uid).businessId()).collect(Collectors.toList()));
        MapStub.StateObj svtra10 = (MapStub.StateObj) group.members.get(0);
        MapStub.State avail = ((MapStub.StateList) svtra10.states.get(StateType.AVAILABILITY)).states.get(0);
        // The availability state is 0, starting at DAY's start with FL95-245.
        assertEquals(List.of(0, DAY.getStart().getTime(), 95, 245),
                List.of(avail.state(), avail.period().getStart().getTime(), avail.minFl(), avail.maxFl()));
        MapStub.State alloc = ((MapStub.StateList) svtra10.states.get(StateType.ALOCATION)).states.get(0);
        // SVTRA10 is an RCA: its allocation state is 0
        assertEquals(List.of(0, DAY.getEnd().getTime(), 95, 245),
                List.of(alloc.state(), alloc.period().getEnd().getTime(), alloc.minFl(), alloc.maxFl()));
        // SVTSA21, the second member, has an empty allocation list.
        assertTrue(((MapStub.StateList) ((MapStub.StateObj) group.members.get(1)).states.get(StateType.ALOCATION))
                .states.isEmpty());
        // The screen's plotted call gets the monitor and the map's current time.
        assertEquals(List.of(monitor, map.getTime().getTime()), screens.last("plotted"));

        // The map time is set to one hour after DAY's start, with DAY as the map span.
        new AsMonitorSetMapTimeTask(context, map, DAY.getStart().getTime() + DateUtil.ONE_HOUR_IN_MSEC, DAY).execute();
        assertEquals(DAY.getStart().getTime() + DateUtil.ONE_HOUR_IN_MSEC, map.getTime().getTime());
        assertSame(DAY, map.getSpan());

        new AsMonitorUnplotTask(context, map, monitor).execute();
        assertTrue(map.monitors.isEmpty());
        // Unplotting removes the monitor and records it as removed.
        assertEquals(List.of(monitor), map.removed);
        assertNotNull(screens.last("unplotted"));
    }
}
