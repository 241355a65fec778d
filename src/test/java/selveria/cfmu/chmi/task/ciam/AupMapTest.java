/*
 * Tests plotting on the map a saved AUP of SVAMCN that allocates SVTRA10 and SVTSA21, then setting
 * the map time, and the messages shown when plotting fails. The map object records what the plot
 * task hands it, and the assertions read that back. Each plot needs the merged CDRs from an
 * earlier screen call.
 */
package selveria.cfmu.chmi.task.ciam;

import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import selveria.cfmu.chmi.model.map.StateType;
import selveria.cfmu.chmi.stub.MapStub;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;

/** An AUP's availabilities, allocations and merged CDRs plotted on the map; the map time set. */
public class AupMapTest extends CiamTaskTestBase {

    /**
     * Keeps each proxy plotted and the time and span last set; the assertions read these.
     */
    private final MapStub map = new MapStub();

    @SuppressWarnings("unchecked")
    private void plot(EditableAup aup) throws Exception {
        // The merged CDRs are argument 1 of the screens' last displayMergeResult call, so an
        // earlier step of the test must have shown a merge result.
        List<CdrAllocation> lastMergedCdrs = (List<CdrAllocation>) screens.last("displayMergeResult").get(1);
        new AupRetrieveAvailabilitiesToPlotTask(context, lastMergedCdrs, unit("SVAMCN"), aup, map, null).execute();
    }

    @Test
    public void plotAnAupsAvailabilitiesAndCdrsThenSetTheMapTime() throws Exception {
        EditableAup aup = savedAup("SVTRA10", "SVTSA21");
        plot(aup);
        assertEquals(1, map.plotted.size());
        MapStub.AupProxy proxy = map.plotted.get(0);
        assertSame(aup.getAup(), proxy.aup);
        assertTrue(proxy.initialized);
        // SVTRA10 is an RCA (allocation state 0), SVTSA21 a NAM (1)
        assertEquals(List.of("SVTRA10 avail 0 FL95-245 alloc 0 FL95-245", "SVTSA21 avail 0 FL0-195 alloc 1 FL0-195"),
                proxy.airspaces.stream().map(o -> {
                    // Each airspace becomes one line from its first availability state and first
                    // allocation state, e.g. "SVTSA21 avail 0 FL0-195 alloc 1 FL0-195". Every
                    // allocation must start at DAY's start, 06:00.
                    MapStub.StateObj so = (MapStub.StateObj) o;
                    MapStub.State av = ((MapStub.StateList) so.states.get(StateType.AVAILABILITY)).states.get(0);
                    MapStub.State al = ((MapStub.StateList) so.states.get(StateType.ALOCATION)).states.get(0);
                    assertEquals(DAY.getStart().getTime(), al.period().getStart().getTime());
                    return ((MapStub.Uid) so.uid).businessId() + " avail " + av.state() + " FL" + av.minFl() + "-"
                            + av.maxFl() + " alloc " + al.state() + " FL" + al.minFl() + "-" + al.maxFl();
                }).sorted().collect(Collectors.toList()));
        // CDR2 portions opened by SVTRA10, the CDR1 portion of SVTSA21 closed
        assertEquals(List.of("UL602 ERVIN-BORKA open", "UN851 ALDEN-BORKA open", "UN851 BORKA-CIRUS closed"),
                proxy.routeParts.stream().map(p -> p.route().getBusinessId() + " " + p.fromPoint().getBusinessId() + "-"
                        + p.toPoint().getBusinessId() + (p.open() ? " open" : " closed")).sorted()
                        .collect(Collectors.toList()));

        // Sets the map to 08:00 UTC on 2026-12-15, two hours into DAY, with DAY as the span. The
        // span must be the same instance, not a copy.
        new AupSetMapTimeTask<>(context, map, DAY.getStart().getTime() + 2 * DateUtil.ONE_HOUR_IN_MSEC, DAY).execute();
        assertEquals(DAY.getStart().getTime() + 2 * DateUtil.ONE_HOUR_IN_MSEC, map.getTime().getTime());
        assertSame(DAY, map.getSpan());
    }

    @Test
    public void plotReportsAnAupWithoutStatesAndAnAirspaceTheMapCannotFind() throws Exception {
        EditableAup aup = savedAup("SVTRA10", "SVTSA21");

        // no current data release: the map cannot identify the airspaces
        application.setCurrentDataRelease(null);
        plot(aup);
        // Argument 3 of notifyMessage is the text shown.
        assertEquals("One object can't be found in the map cache", screens.last("notifyMessage").get(3));

        // With an empty state array the plot fails outright. The list still being empty below
        // shows that neither of the two calls plotted a proxy.
        aup.getAup().setStates(new AupState[0]);
        plot(aup);
        assertEquals("Plot failed", screens.last("notifyMessage").get(3));
        assertTrue(map.plotted.isEmpty());
    }
}
