/*
 * Exercises the RSA edition tasks on an unsaved AUP of SVAMCN and asserts on shown(), the AUP as
 * text lines: CDRs first, then RSA allocations. allocate places an RSA from one time to another,
 * "+06:00" reaching the day's end at the next 06:00. Its last argument decides whether the RSA's
 * CDRs come with it, as the tests show: with false only the RSA line appears. Edit, duplicate and
 * add tasks take the changed allocation from the dialog answer queued on the screens stub; delete
 * and expand prompts need ACCEPT.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** RSA allocations added, expanded, edited, duplicated, deleted, all expanded. */
public class AupRsaAllocationTest extends AupEditionTaskTestBase {

    /** @return what the screen shows of SVTRA10 allocated over the period: its CDRs, then the allocation */
    private static List<String> tra10(String period) {
        // SVTRA10 brings two CDRs, on UL602 and UN851, each over the same period as the
        // allocation.
        return List.of("CDR UL602 ERVIN-BORKA " + period + " for SVTRA10", "CDR UN851 ALDEN-BORKA " + period
                + " for SVTRA10", "RSA SVTRA10 " + period);
    }

    /**
     * Each test sets aup before allocation() is used.
     */
    private EditableAup aup;

    private RsaAllocation allocation(int i) {
        // Reads the i-th RSA of the first state; an index past the allocations made throws
        // ArrayIndexOutOfBoundsException.
        return aup.getAup().getStates()[0].getRsas()[i];
    }

    @Test
    public void addRsaThenExpandIt() throws Exception {
        aup = newAup();
        allocate(aup, "SVTRA10", "06:00", "+06:00", false);
        assertEquals(List.of("RSA SVTRA10 06:00-06:00"), shown(aup.getAup()));
        // The allocation carries the SVRG1 restriction of SVTRA10's availability.
        assertEquals("SVRG1", allocation(0).getFuaRestrictions()[0].getFuaRestrictionOrGroup().getBusinessId());

        // Expanding adds the RSA's two CDRs over its 06:00 to 06:00 period.
        new AupExpandRsaTask(context, unit("SVAMCN"), aup, List.of(allocation(0).getRsa())).execute();
        assertEquals(tra10("06:00-06:00"), shown(aup.getAup()));
    }

    @Test
    public void editRsaReexpandsIt() throws Exception {
        aup = newAup();
        allocate(aup, "SVTRA10", "06:00", "+06:00", true);
        // The dialog answer is a copy of the allocation cut to 06:00 to 12:00.
        screens.answer(List.of(times(allocation(0).copy(), "06:00", "12:00")));
        // The edited RSA is re-expanded, so its CDRs follow the new 12:00 end.
        new AupEditRsaTask(context, aup, List.of(allocation(0)), screens, DAY.getStart(), true, null).execute();
        assertEquals(tra10("06:00-12:00"), shown(aup.getAup()));
    }

    @Test
    public void duplicateRsa() throws Exception {
        aup = newAup();
        allocate(aup, "SVTSA21", "06:00", "12:00", true);
        screens.answer(List.of(times(allocation(0).copy(), "14:00", "18:00")));
        // The duplicate takes the 14:00 to 18:00 copy from the answer and brings its own CDR, so
        // both slices show one CDR each.
        new AupDuplicateRsaTask(context, aup, allocation(0), screens, DAY.getStart(), true, null, application).execute();
        assertEquals(List.of("CDR UN851 BORKA-CIRUS 06:00-12:00 for SVTSA21", "CDR UN851 BORKA-CIRUS 14:00-18:00 for SVTSA21",
                "RSA SVTSA21 06:00-12:00", "RSA SVTSA21 14:00-18:00"), shown(aup.getAup()));
    }

    @Test
    public void deleteRsas() throws Exception {
        aup = newAup();
        allocate(aup, "SVTRA10", "06:00", "+06:00", true);
        allocate(aup, "SVTSA21", "08:00", "10:00", true);
        screens.answer(ScreensStub.ACCEPT);
        // Only SVTRA10's allocation is deleted, its CDRs with it; SVTSA21 and its CDR remain.
        new AupDeleteRsasTask(context, aup, List.of(allocation(0)), List.of(), true, null).execute();
        assertEquals(List.of("CDR UN851 BORKA-CIRUS 08:00-10:00 for SVTSA21", "RSA SVTSA21 08:00-10:00"),
                shown(aup.getAup()));
    }

    @Test
    public void expandAllRsasSavesThenOpensUnallocatedRsasCdrs() throws Exception {
        aup = newAup();
        allocate(aup, "SVTRA10", "06:00", "12:00", true);
        AbstractAup plan = aup.getAup();
        // Expanding all RSAs first saves the plan, then opens CDRs of the AMC's RSAs that have no
        // allocation.
        new AupExpandAllRsaTask(context, unit("SVAMCN"), plan, null).execute();
        // The third line is SVTSA21's CDR over the whole day, though SVTSA21 is not allocated.
        assertEquals("CDR UN851 BORKA-CIRUS 06:00-06:00 for SVTSA21", shown(plan).get(2));
        assertTrue(plan.getExpanded());
        // The saved plan holds only SVTRA10's lines: it was saved before the unallocated RSAs'
        // CDRs were added.
        AbstractAup saved = server.getFuaService().getPlans().get(0);
        assertEquals(tra10("06:00-12:00"), shown(saved));
    }

    @Test
    public void allocationCrossingTheAiracSwitchIsRefused() throws Exception {
        // 2026-12-24 00:00 starts an AIRAC cycle: the AUP of 12-23 has two states
        Period day = PeriodHelper.createPeriod(utc("2026-12-23T06:00:00Z"), utc("2026-12-24T06:00:00Z"));
        aup = createAup(unit("SVAMCN"), day, AupCreationMode.EMPTY, null);
        // A copy of the first availability stretched over the whole day, so it spans both states.
        RsaAllocation crossing = aup.getAvailabilities()[0].copy();
        crossing.setStartTime(day.getStart());
        crossing.setEndTime(day.getEnd());
        // The dialog answers with the crossing allocation, which the task then refuses.
        screens.answer(List.of(crossing));
        AupAddRsaTask add = new AupAddRsaTask(context, aup, List.of(crossing), screens, day.getStart(), true, null,
                application);
        add.execute();
        assertEquals(ProcedureStatus.ERROR, add.getStatus());
        // The third argument of notifyMessage carries the reason text.
        assertEquals("Invalid RSA start / end times", screens.last("notifyMessage").get(2));
        assertEquals(List.of(), shown(aup.getAup()));
    }

    @Test
    public void cancelledDialogsAndMissingReleaseLeaveTheAup() throws Exception {
        aup = newAup();
        // With no answer queued the allocation dialog counts as closed and the add cancels.
        AupAddRsaTask add = new AupAddRsaTask(context, aup, List.of(aup.getAvailabilities()[0]), screens,
                DAY.getStart(), true, null, application);
        add.execute(); // the user closes the allocation dialog
        allocate(aup, "SVTRA10", "06:00", "+06:00", true);
        // Snapshot of the lines, to show the three cancelled tasks changed nothing.
        List<String> before = shown(aup.getAup());
        // the user says no to losing the linked CDRs, then to deleting
        AupExpandRsaTask expand = new AupExpandRsaTask(context, unit("SVAMCN"), aup, List.of(allocation(0).getRsa()));
        expand.execute();
        AupDeleteRsasTask delete = new AupDeleteRsasTask(context, aup, List.of(allocation(0)), List.of(), true, null);
        delete.execute();
        assertEquals(List.of(ProcedureStatus.CANCELLED, ProcedureStatus.CANCELLED, ProcedureStatus.CANCELLED),
                List.of(add.getStatus(), expand.getStatus(), delete.getStatus()));
        assertEquals(before, shown(aup.getAup()));

        // Without a release the same add task fails; arguments 1 to 3 of notifyMessage name the
        // action, the failure and the cause.
        application.setCurrentDataRelease(null);
        add.execute();
        assertEquals(List.of("Allocate RSA", "Allocate RSA failed", "No Data Release Available"),
                screens.last("notifyMessage").subList(1, 4));
    }
}
