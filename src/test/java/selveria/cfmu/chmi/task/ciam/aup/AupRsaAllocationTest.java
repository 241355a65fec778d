package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** Jobs 17-21: RSA allocations of an AUP added, expanded, edited, duplicated, deleted, all expanded. */
public class AupRsaAllocationTest extends AupEditionJobTestBase {

    private EditableAup aup;

    /** Allocates the RSA over the times the user gives in the allocation dialog. */
    private void allocate(String rsa, String from, String to, boolean expand) {
        screens.answer(List.of(availability(aup, rsa, from, to)));
        new AupAddRsaTask(context, aup, List.of(availability(aup, rsa, "06:00", "+06:00")), screens, DAY.getStart(),
                expand, null, application).execute();
    }

    private RsaAllocation allocation(int i) {
        return aup.getAup().getStates()[0].getRsas()[i];
    }

    @Test
    public void addRsaThenExpandIt() throws Exception {
        aup = newAup(DAY);
        allocate("SVTRA10", "06:00", "+06:00", false);
        assertEquals(List.of("RSA SVTRA10 06:00-06:00"), shown(aup.getAup()));
        assertEquals("SVRG1", allocation(0).getFuaRestrictions()[0].getFuaRestrictionOrGroup().getBusinessId());

        AupExpandRsaTask expand = new AupExpandRsaTask(context, unit("SVAMCN"), aup, List.of(allocation(0).getRsa()));
        expand.execute();
        assertEquals(ProcedureStatus.SUCCESS, expand.getStatus());
        assertEquals(List.of("CDR UL602 ERVIN-BORKA 06:00-06:00 for SVTRA10", "CDR UN851 ALDEN-BORKA 06:00-06:00 for SVTRA10",
                "RSA SVTRA10 06:00-06:00"), shown(aup.getAup()));
    }

    @Test
    public void editRsaReexpandsIt() throws Exception {
        aup = newAup(DAY);
        allocate("SVTRA10", "06:00", "+06:00", true);
        screens.answer(List.of(times(allocation(0).copy(), "06:00", "12:00")));
        new AupEditRsaTask(context, aup, List.of(allocation(0)), screens, DAY.getStart(), true, null).execute();
        assertEquals(List.of("CDR UL602 ERVIN-BORKA 06:00-12:00 for SVTRA10", "CDR UN851 ALDEN-BORKA 06:00-12:00 for SVTRA10",
                "RSA SVTRA10 06:00-12:00"), shown(aup.getAup()));
    }

    @Test
    public void duplicateRsa() throws Exception {
        aup = newAup(DAY);
        allocate("SVTSA21", "06:00", "12:00", true);
        screens.answer(List.of(times(allocation(0).copy(), "14:00", "18:00")));
        AupDuplicateRsaTask task = new AupDuplicateRsaTask(context, aup, allocation(0), screens, DAY.getStart(), true,
                null, application);
        task.execute();
        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        assertEquals(List.of("CDR UN851 BORKA-CIRUS 06:00-12:00 for SVTSA21", "CDR UN851 BORKA-CIRUS 14:00-18:00 for SVTSA21",
                "RSA SVTSA21 06:00-12:00", "RSA SVTSA21 14:00-18:00"), shown(aup.getAup()));
        assertEquals("SVR10A", allocation(1).getFuaRestrictions()[0].getFuaRestrictionOrGroup().getBusinessId());
    }

    @Test
    public void deleteRsas() throws Exception {
        aup = newAup(DAY);
        allocate("SVTRA10", "06:00", "+06:00", true);
        allocate("SVTSA21", "08:00", "10:00", true);
        screens.answer(ScreensStub.ACCEPT);
        new AupDeleteRsasTask(context, aup, List.of(allocation(0)), List.of(), true, null).execute();
        assertEquals("Are you sure you want to delete these RSAs?", screens.last("notifyMessage").get(3));
        assertEquals(List.of("CDR UN851 BORKA-CIRUS 08:00-10:00 for SVTSA21", "RSA SVTSA21 08:00-10:00"),
                shown(aup.getAup()));
    }

    @Test
    public void expandAllRsasSavesThenOpensTheUnallocatedRsasCdrs() throws Exception {
        aup = newAup(DAY);
        allocate("SVTRA10", "06:00", "12:00", true);
        AbstractAup plan = aup.getAup();
        new AupExpandAllRsaTask(context, unit("SVAMCN"), plan, null).execute();
        assertEquals(List.of("CDR UL602 ERVIN-BORKA 06:00-12:00 for SVTRA10", "CDR UN851 ALDEN-BORKA 06:00-12:00 for SVTRA10",
                "CDR UN851 BORKA-CIRUS 06:00-06:00 for SVTSA21", "RSA SVTRA10 06:00-12:00"), shown(plan));
        assertTrue(plan.getExpanded());
        AbstractAup saved = server.getFuaService().getPlans().stream().filter(p -> p.getUid().equals(plan.getUid()))
                .findFirst().get();
        assertEquals(List.of("CDR UL602 ERVIN-BORKA 06:00-12:00 for SVTRA10", "CDR UN851 ALDEN-BORKA 06:00-12:00 for SVTRA10",
                "RSA SVTRA10 06:00-12:00"), shown(saved));
        assertEquals(saved.getLastUpdate().getTime(), plan.getLastUpdate().getTime());
    }

    @Test
    public void allocationCrossingTheAiracSwitchIsRefused() throws Exception {
        // 2026-12-24 00:00 starts an AIRAC cycle: the AUP of 12-23 has two states
        Period day = PeriodHelper.createPeriod(utc("2026-12-23T06:00:00Z"), utc("2026-12-24T06:00:00Z"));
        aup = newAup(day);
        RsaAllocation crossing = aup.getAvailabilities()[0].copy();
        crossing.setStartTime(day.getStart());
        crossing.setEndTime(day.getEnd());
        screens.answer(List.of(crossing));
        AupAddRsaTask add = new AupAddRsaTask(context, aup, List.of(aup.getAvailabilities()[0]), screens, day.getStart(),
                true, null, application);
        add.execute();
        assertEquals(ProcedureStatus.ERROR, add.getStatus());
        assertEquals("Invalid RSA start / end times", screens.last("notifyMessage").get(2));

        screens.answer(ScreensStub.ACCEPT);
        new AupAddRsaTask(context, aup, List.of(aup.getAvailabilities()[0]), screens, day.getStart(), true, null,
                application).execute();
        screens.answer(List.of(crossing));
        AupEditRsaTask edit = new AupEditRsaTask(context, aup, List.of(allocation(0)), screens, day.getStart(), true, null);
        edit.execute();
        assertEquals(ProcedureStatus.ERROR, edit.getStatus());
        assertEquals("Invalid RSA start / end times", screens.last("notifyMessage").get(2));
        assertEquals(1, aup.getAup().getStates()[0].getRsas().length);
        assertEquals(0, aup.getAup().getStates()[1].getRsas().length);
    }

    @Test
    public void cancelledDialogsAndMissingReleaseLeaveTheAup() throws Exception {
        aup = newAup(DAY);
        AupAddRsaTask add = new AupAddRsaTask(context, aup, List.of(aup.getAvailabilities()[0]), screens, DAY.getStart(),
                true, null, application);
        add.execute(); // the user closes the allocation dialog
        assertEquals(ProcedureStatus.CANCELLED, add.getStatus());
        allocate("SVTRA10", "06:00", "+06:00", true);
        List<String> before = shown(aup.getAup());

        AupExpandRsaTask expand = new AupExpandRsaTask(context, unit("SVAMCN"), aup, List.of(allocation(0).getRsa()));
        expand.execute(); // linked CDRs would be lost: the user says no
        assertEquals("Are you sure you want to expand these RSAs ? (changes to linked route statements will be lost)",
                screens.last("notifyMessage").get(2));
        assertEquals(ProcedureStatus.CANCELLED, expand.getStatus());
        AupDeleteRsasTask delete = new AupDeleteRsasTask(context, aup, List.of(allocation(0)), List.of(), true, null);
        delete.execute();
        assertEquals(ProcedureStatus.CANCELLED, delete.getStatus());
        assertEquals(before, shown(aup.getAup()));

        application.setCurrentDataRelease(null);
        add.execute();
        assertEquals(List.of("Allocate RSA", "Allocate RSA failed", "No Data Release Available"),
                screens.last("notifyMessage").subList(1, 4));
    }
}
