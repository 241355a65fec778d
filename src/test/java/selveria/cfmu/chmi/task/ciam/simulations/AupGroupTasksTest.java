package selveria.cfmu.chmi.task.ciam.simulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.aup.AupCreationTask;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;

/** AUP/UUP groups created, listed, refreshed and deleted by a MILO user. */
public class AupGroupTasksTest extends CiamTaskTestBase {

    /** A simulation day near DAY: the group list shows the AIRAC cycles around the OPS release's (DR2612). */
    private static final DateTime TARGET = utc("2026-12-16T06:00:00Z");

    private CiamAccessManager milo;

    @Before
    public void signInAsMilo() {
        milo = signIn("fua.ManageAUPGroups");
    }

    @Test
    public void groupCreatedFromOpsIsListedRefreshedAndDeleted() throws Exception {
        newAup();
        // Read before any group exists, so index 0 is the operational group of DAY that newAup()
        // filled, used as the reference to copy from.
        AupGroup ops = CuaServiceProvider.queryAupGroups(DAY, false, "test")[0];

        assertEquals(ProcedureStatus.SUCCESS, create(ops, DAY.getStart(), TARGET, true).getStatus());
        // Success is shown by the creation screen being shut down and the group list being told to
        // refresh; both calls must have been made.
        assertTrue(screens.last("shutdown") != null && screens.last("launchRefreshAupGroupListController") != null);

        List<AupGroup> listed = listed();
        assertEquals(1, listed.size());
        AupGroup group = listed.get(0);
        assertEquals("SIM", group.getName());
        assertEquals("for the exercise", group.getNote());
        assertEquals(TARGET.getTime(), group.getStartTime().getTime());
        // the operational AUP was copied into the group, on the target day
        AbstractAup copy = server.getFuaService().getPlans().get(1);
        assertEquals(group.getAupGroupId(), copy.getStates()[0].getAupGroupId());
        assertEquals(TARGET.getTime(), copy.getValidity().getStart().getTime());

        new RefreshAupGroupTask(context, milo).execute();
        assertEquals(group.getAupGroupId(), groupsIn("refreshAupGroupListController").get(0).getAupGroupId());

        screens.answer(PromptChoices.OK);
        new DeleteAupGroupTask(context, screens, group, milo).execute();
        // Deleting the group also removes its copied AUP, leaving only the operational one.
        assertEquals(1, server.getFuaService().getPlans().size());
        assertEquals(List.of(), listed());
    }

    @Test
    public void theReferenceDecidesWhatTheGroupStartsWith() throws Exception {
        AupGroup ops = new AupGroup();
        ops.setName("OPS");
        ops.setGroupType(AUPType.BASELINE);
        // no operational AUP on the reference day: an empty group
        create(ops, DAY.getStart(), TARGET, true);
        assertEquals(0, server.getFuaService().getPlans().size());

        // a simulation group as reference: its AUPs are copied to the new day
        AupGroup sim = listed().get(0);
        DateTime nextDay = new DateTime(TARGET.getTime() + DateUtil.ONE_DAY_IN_MSEC);
        // The AUP is made inside the first SIM group, so that group has something to copy to
        // nextDay.
        new AupCreationTask(context, unit("SVAMCS"), PeriodHelper.createPeriod(TARGET, nextDay),
                AupCreationMode.EMPTY, sim).execute();
        create(sim, TARGET, nextDay, true);
        // a UUP group is listed with the AUP groups
        create(ops, DAY.getStart(), TARGET, false);

        List<AupGroup> listed = listed();
        // The list follows creation order: 0 is the group made from OPS, 1 the one made from sim,
        // 2 the UUP group.
        assertEquals(3, listed.size());
        assertEquals(AUPType.UPDATE, listed.get(2).getGroupType());
        AbstractAup copy = server.getFuaService().getPlans().get(1);
        assertEquals(listed.get(1).getAupGroupId(), copy.getStates()[0].getAupGroupId());
        assertEquals(nextDay.getTime(), copy.getValidity().getStart().getTime());

        // the UUP group is deleted as a UUP group
        screens.answer(PromptChoices.OK);
        new DeleteAupGroupTask(context, screens, listed.get(2), milo).execute();
        // Argument 1 of notifyMessage is the title, which names the group type.
        assertEquals("Delete UUP Group", screens.last("notifyMessage").get(1));
        assertEquals(2, listed().size());
    }

    @Test
    public void mistakesAreReportedNotThrown() throws Exception {
        AupGroup ops = new AupGroup();
        ops.setName("OPS");
        create(ops, DAY.getStart(), TARGET, true);
        AupGroup sim = listed().get(0);

        // the user cancels the deletion: the group stays
        assertEquals(ProcedureStatus.CANCELLED, run(new DeleteAupGroupTask(context, screens, sim, milo)).getStatus());
        assertEquals(1, listed().size());

        // a reference group deleted meanwhile: refused, the creation screen stays open
        screens.answer(PromptChoices.OK);
        new DeleteAupGroupTask(context, screens, sim, milo).execute();
        // Counted so that exactly one screen call, the error message, is shown to follow; the
        // creation screen is not shut down.
        int calls = screens.calls.size();
        assertEquals(ProcedureStatus.ERROR, create(sim, TARGET, TARGET, true).getStatus());
        assertEquals(MessageLevel.ERROR, screens.last("notifyMessage").get(0));
        assertTrue(((String) screens.last("notifyMessage").get(3)).contains("Create AUP/UUP Group unexpectedly failed"));
        assertEquals(calls + 1, screens.calls.size());

        // no current data release: the list query tells the user and shows nothing
        application.setCurrentDataRelease(null);
        calls = screens.calls.size();
        assertEquals(ProcedureStatus.ERROR, run(new QueryAupGroupListTask(context, milo)).getStatus());
        // The first screen call after the failed query carries the error title.
        assertEquals("Data Release Service Error", screens.calls.get(calls).args.get(1));
        assertTrue(screens.calls.subList(calls, screens.calls.size()).stream()
                .allMatch(call -> call.name.equals("notifyMessage")));

        // a user who is not MILO manages no groups
        application.setCurrentDataRelease(application.getDataRelease(DAY.getStart()));
        // Signed in with fua.CreateAUP only; the creation runs but no group comes of it.
        CiamAccessManager amc = signIn("fua.CreateAUP");
        new CreateAupGroupTask(context, screens, amc, ops, "AMC", "", DAY.getStart(), TARGET, true).execute();
        assertEquals(List.of(), listed());
    }

    /**
     * Name and note are fixed here and asserted in the first test.
     */
    private CreateAupGroupTask create(AupGroup reference, DateTime referenceTime, DateTime target, boolean isAup) {
        return run(new CreateAupGroupTask(context, screens, milo, reference, "SIM", "for the exercise", referenceTime,
                target, isAup));
    }

    /** @return the groups the list screen shows after the query task */
    private List<AupGroup> listed() {
        new QueryAupGroupListTask(context, milo).execute();
        return groupsIn("displayResult");
    }

    @SuppressWarnings("unchecked")
    private List<AupGroup> groupsIn(String call) {
        return (List<AupGroup>) screens.last(call).get(0);
    }
}
