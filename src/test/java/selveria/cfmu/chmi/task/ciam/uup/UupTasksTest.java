/*
 * Tests UUP creation from an AUP, the next UUP times that decide where a UUP starts, the working
 * UUP view and the comparison of a UUP with its predecessor. Helpers build the chain: createAup
 * saves SVAMCN's AUP with one RSA, setNextUupTime stores a start time through SetNextUupTimeTask,
 * and createUup or createUupIn accept the confirmation and run UupCreationTask, returning the plan
 * the edition screen got. header() and uups() read plans back through CuaServiceProvider so later
 * tasks get headers, while assertReported and assertCompared check the last screen calls. A UUP
 * made from another UUP gets that UUP as its predecessor.
 */
package selveria.cfmu.chmi.task.ciam.uup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.Uup;

/** Create a UUP, find the working UUP, get/set the next UUP times, compare a UUP with its predecessor. */
public class UupTasksTest extends CiamTaskTestBase {

    /**
     * The noon next UUP time that most tests set, as epoch milliseconds.
     */
    private static final long NOON = utc("2026-12-15T12:00:00Z").getTime();

    @Test
    public void uupIsCreatedFromTheAupAtTheNextUupTimeAndOpenedForEdition() throws Exception {
        AupHeader aup = createAup();
        setNextUupTime("2026-12-15T12:00:00Z");
        // No group is given, so the UUP starts at the next UUP time just set.
        AbstractAup uup = createUupIn(aup, null);

        // Index 1 is the UUP, because the AUP was stored first.
        Uup stored = (Uup) server.getFuaService().getPlans().get(1);
        assertEquals(uup.getUid(), stored.getUid());
        assertEquals(aup.getUid(), stored.getOriginatingAup().getUid());
        assertEquals(NOON, stored.getValidity().getStart().getTime());
        // The UUP runs from the next UUP time to the end of the AUP's day, and its RSA is cut to
        // start at that time too.
        assertEquals(DAY.getEnd().getTime(), stored.getValidity().getEnd().getTime());
        RsaAllocation rsa = stored.getStates()[0].getRsas()[0];
        assertEquals(NOON, rsa.getStartTime().getTime());
        List<Object> edition = screens.last("launchAupEdition");
        // Launch arguments two to four are two false flags and the screen key given to the task.
        assertEquals(List.of(false, false, "uup.screen"), edition.subList(2, 5));
    }

    @Test
    public void workingUupOfTheDayIsShown() throws Exception {
        createUup(createAup(), "2026-12-15T12:00:00Z");
        AupHeader uup = uups(null)[0];

        run(new GetWorkingUupTask(context, DAY, null));
        // The first argument is the working start time and the second the visible UUP headers.
        assertEquals(NOON, ((DateTime) screens.last("setVisibleUups").get(0)).getTime());
        assertEquals(List.of(uup.getUid()), uids(screens.last("setVisibleUups").get(1)));
    }

    @Test
    public void comparisonGetsTheUupAndItsPredecessor() throws Exception {
        AbstractAup uup1 = createUup(createAup(), "2026-12-15T12:00:00Z");
        AupHeader first = header(uup1.getUid());
        // The second UUP is made from the first one, so the first one is its predecessor.
        AbstractAup uup2 = createUup(first, "2026-12-15T18:00:00Z");
        AupHeader second = header(uup2.getUid());

        // In both comparisons the predecessor comes first and the UUP second; the refresh task
        // reports through compare rather than compareUsePlans.
        run(new CompareWithPredecessorTask<>(context, screens, second, false, null));
        assertCompared("compareUsePlans", uup1.getUid(), uup2.getUid());

        run(new RefreshCompareWithPredecessorTask(context, first, second, true));
        assertCompared("compare", uup1.getUid(), uup2.getUid());
    }

    @Test
    public void uupCreationStopsOnCancelOrMissingTimeOrRelease() throws Exception {
        UnitHeader amc = unit("SVAMCN");
        AupHeader aup = createAup();
        // the user answers no to the confirmation
        UupCreationTask task = run(new UupCreationTask(context, amc, aup, "uup.screen", null));
        // Nothing was asked of the server, so the task ends as CANCELLED.
        assertEquals(ProcedureStatus.CANCELLED, task.getStatus());
        // confirmed, but no next UUP time defined for the day
        screens.answer(ScreensStub.ACCEPT);
        run(new UupCreationTask(context, amc, aup, "uup.screen", null));
        assertReported("CADF didn't define the next possible UUP time yet");
        // no current data release
        application.setCurrentDataRelease(null);
        run(new UupCreationTask(context, amc, aup, "uup.screen", null));
        assertReported("No Data Release Available");
        // None of the three runs stored a plan, so the AUP is still the only one.
        assertEquals(1, server.getFuaService().getPlans().size());
        assertNull(screens.last("launchAupEdition"));
    }

    @Test
    public void uupOfAUupGroupStartsAtTheGroupStart() throws Exception {
        AupHeader aup = createAup();
        // A UUP group with no reference, starting at 15:00.
        AupGroup group = uupGroup(null, null, "2026-12-15T15:00:00Z");
        AbstractAup uup = createUupIn(aup, group);

        // No next UUP time was set in this test, so the start comes from the group.
        assertEquals(utc("2026-12-15T15:00:00Z").getTime(), uup.getValidity().getStart().getTime());
        assertEquals(group.getAupGroupId(), uup.getStates()[0].getAupGroupId());
        // The sixth edition argument is the group the UUP belongs to.
        assertEquals(group.getAupGroupId(), ((AupGroup) screens.last("launchAupEdition").get(5)).getAupGroupId());

        // the AUP removed meanwhile: the server refuses the UUP, and the group's UUP is not opened instead
        server.getFuaService().remove(release(), unit("SVAMCN"), aup, null);
        // Accepting lets the run reach the server, which refuses the removed AUP by its uid.
        screens.answer(ScreensStub.ACCEPT);
        assertEquals(ProcedureStatus.ERROR,
                run(new UupCreationTask(context, unit("SVAMCN"), aup, "uup.screen", group)).getStatus());
        assertReported("Unknown plan " + aup.getUid());
    }

    @Test
    public void settingANextUupTimeReplacesTheOneOfTheSameAupDay() {
        // A successful set closes the screen as its last call.
        assertEquals(ProcedureStatus.SUCCESS, setNextUupTime("2026-12-15T12:00:00Z"));
        assertEquals("shutdown", screens.calls.get(screens.calls.size() - 1).name);
        run(new GetNextUupTimeTask(context));
        assertEquals(List.of(NOON), times(screens.last("setCurrentNextUupTimes").get(0)));

        // A later time on the same AUP day replaces the earlier one: 18:00 replaces noon on the
        // first day, and 02:00 two days on replaces the second day's noon because, being before
        // 06:00, it belongs to that same AUP day; two times remain.
        setNextUupTime("2026-12-15T18:00:00Z");
        setNextUupTime("2026-12-16T12:00:00Z");
        // before 06:00 the time belongs to the AUP day before
        setNextUupTime("2026-12-17T02:00:00Z");

        run(new GetNextUupTimeTask(context));
        assertEquals(List.of(utc("2026-12-15T18:00:00Z").getTime(), utc("2026-12-17T02:00:00Z").getTime()),
                times(screens.last("setCurrentNextUupTimes").get(0)));
    }

    @Test
    public void workingUupNeedsTheNextUupTimeAndStartsAtIt() throws Exception {
        // Without a next UUP time an error is shown and the visible list is empty.
        run(new GetWorkingUupTask(context, DAY, null));
        assertReported("Next UUP Time not defined for that day");
        assertEquals(List.of(), screens.last("setVisibleUups").get(1));

        createUup(createAup(), "2026-12-15T12:00:00Z");
        // Moving the next UUP time to 18:00 leaves the noon UUP out of the working view.
        setNextUupTime("2026-12-15T18:00:00Z");
        run(new GetWorkingUupTask(context, DAY, null));
        assertEquals(List.of(), screens.last("setVisibleUups").get(1));
    }

    @Test
    public void comparisonHackTakesTheClosestEarlierPlan() throws Exception {
        AbstractAup uup1 = createUup(createAup(), "2026-12-15T12:00:00Z");
        AbstractAup uup2 = createUup(header(uup1.getUid()), "2026-12-15T18:00:00Z");
        // a UUP group copied to a day holding no AUP group
        AupGroup group = uupGroup(null, null, "2026-12-15T12:00:00Z");
        createUupIn(header(uup1.getUid()), group);
        // The copy moves the group from its noon reference to a start five days later.
        AupGroup copied = uupGroup(group, "2026-12-15T12:00:00Z", "2026-12-20T12:00:00Z");
        // The property is cleared in finally so later tests see the comparison without it.
        System.setProperty("compare.hack.enable", "true");
        try {
            run(new CompareWithPredecessorTask<>(context, screens, header(uup2.getUid()), false, null));
            assertCompared("compareUsePlans", uup1.getUid(), uup2.getUid());

            AupHeader copy = uups(copied)[0];
            run(new CompareWithPredecessorTask<>(context, screens, copy, false, copied));
            // For the copied UUP the predecessor found is plan 0, the AUP saved first.
            assertCompared("compareUsePlans", server.getFuaService().getPlans().get(0).getUid(), copy.getUid());
        } finally {
            System.clearProperty("compare.hack.enable");
        }
    }

    // ---- helpers

    /** Creates, allocates the first RSA in and saves the AUP of SVAMCN for the day; returns its header. */
    private AupHeader createAup() throws Exception {
        savedAup("SVTRA10");
        // Index 0 is the AUP that savedAup stored first.
        return header(server.getFuaService().getPlans().get(0).getUid());
    }

    private ProcedureStatus setNextUupTime(String iso) {
        // Only the status is returned, so callers can assert success or failure.
        return run(new SetNextUupTimeTask(context, utc(iso))).getStatus();
    }

    /** Sets the next UUP time (if given), then creates a UUP from the plan; returns what the edition screen got. */
    private AbstractAup createUup(AupHeader from, String nextUupTime) throws Exception {
        // A null time leaves the stored next UUP times as they are.
        if (nextUupTime != null) {
            setNextUupTime(nextUupTime);
        }
        return createUupIn(from, null);
    }

    private AbstractAup createUupIn(AupHeader from, AupGroup group) throws Exception {
        // ACCEPT answers the creation confirmation; without an answer the task ends CANCELLED, as
        // the cancel test shows.
        screens.answer(ScreensStub.ACCEPT);
        assertEquals(ProcedureStatus.SUCCESS, run(new UupCreationTask(context, unit("SVAMCN"), from, "uup.screen",
                group)).getStatus());
        return ((EditableAup) screens.last("launchAupEdition").get(1)).getAup();
    }

    private AupGroup uupGroup(AupGroup reference, String referenceStart, String start) throws Exception {
        String ctx = context.toContextualString();
        // With a null reference and reference start the group starts empty; otherwise it copies
        // the reference group from that start.
        CuaServiceProvider.createUupGroup(reference == null ? null : reference.getAupGroupId(),
                referenceStart == null ? null : utc(referenceStart), utc(start), "sim", "", ctx);
        // Queries the zero-length period at the group's start and takes the last group returned.
        AupGroup[] groups = CuaServiceProvider.queryUupGroups(
                selveria.cfmu.chmi.util.PeriodHelper.createPeriod(utc(start), utc(start)), false, ctx);
        return groups[groups.length - 1];
    }

    /** @return the UUPs of SVAMCN in the UUP group (null: operational) */
    private AupHeader[] uups(AupGroup group) throws Exception {
        AupQueryParameters params = new AupQueryParameters();
        params.setAmcIdPattern("SVAMCN");
        // A null group id asks for the operational UUPs.
        params.setUupGroupIdContext(group == null ? null : group.getAupGroupId());
        return CuaServiceProvider.queryUup(context.toContextualString(), release(), params);
    }

    private AupHeader header(String uid) throws Exception {
        AupQueryParameters params = new AupQueryParameters();
        params.setAmcIdPattern("SVAMCN");
        // Scans every SVAMCN header in the release for the uid; if none matches, the test fails.
        for (AupHeader h : CuaServiceProvider.query(context.toContextualString(), release(), params, null)) {
            if (h.getUid().equals(uid)) {
                return h;
            }
        }
        throw new AssertionError("no plan " + uid);
    }

    private void assertCompared(String call, String predecessor, String uup) {
        List<Object> args = screens.last(call);
        assertEquals(predecessor, ((EditableAup) args.get(0)).getAup().getUid());
        assertEquals(uup, ((EditableAup) args.get(1)).getAup().getUid());
        // The fourth argument is a list that must hold at least one entry.
        assertFalse(((List<?>) args.get(3)).isEmpty());
    }

    private void assertReported(String message) {
        List<Object> shown = screens.last("notifyMessage");
        assertEquals(MessageLevel.ERROR, shown.get(0));
        // The text also serves as the assertion message, so a failure shows what was reported.
        assertTrue(String.valueOf(shown.get(3)), String.valueOf(shown.get(3)).contains(message));
    }

    private static List<Long> times(Object list) {
        // Each element is cast to DateTime; an element of another type throws ClassCastException.
        return ((List<?>) list).stream().map(t -> ((DateTime) t).getTime()).toList();
    }

    private static List<String> uids(Object list) {
        // Each element is cast to AupHeader before its uid is read.
        return ((List<?>) list).stream().map(h -> ((AupHeader) h).getUid()).toList();
    }
}
