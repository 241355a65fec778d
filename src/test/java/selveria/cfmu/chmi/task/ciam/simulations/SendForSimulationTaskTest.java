/*
 * Checks that SendForSimulationTask hands the FUA service the uids of a group's plans for the
 * chosen AMCs and reports the outcome on the screens. Before each test a MILO user is signed in,
 * both SVAMCN and SVAMCS get operational AUPs on DAY, and the first group found for DAY is kept as
 * the copy reference. create() copies that reference into a new AUP or UUP group, and uidOf()
 * finds which stored plan belongs to a given group and AMC, so each expected set of uids is built
 * from the server's own plans.
 */
package selveria.cfmu.chmi.task.ciam.simulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.uup.UupCreationTask;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;

/** A MILO user sends the AUPs of chosen AMCs of a simulation group for simulation. */
public class SendForSimulationTaskTest extends CiamTaskTestBase {

    /**
     * Signed in before each test and passed to every group task.
     */
    private CiamAccessManager milo;
    private AupGroup ops;

    @Before
    public void operationalAupsOfBothAmcs() throws Exception {
        milo = signIn("fua.ManageAUPGroups");
        newAup();
        // SVAMCS gets an empty AUP, so the copied group holds a plan for each AMC.
        createAup(unit("SVAMCS"), DAY, AupCreationMode.EMPTY, null);
        // The non-simulation query for DAY returns the operational group first.
        ops = CuaServiceProvider.queryAupGroups(DAY, false, "test")[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendsTheGroupsAupsOfTheChosenAmcs() throws Exception {
        create(utc("2026-12-16T06:00:00Z"), true);
        new QueryAupGroupListTask(context, milo).execute();
        AupGroup group = ((List<AupGroup>) screens.last("displayResult").get(0)).get(0);
        // Only SVAMCN is chosen, so SVAMCS's copied AUP must not be sent.
        SendForSimulationTask task = run(new SendForSimulationTask(context, screens, milo, group,
                new String[] {"SVAMCN"}));

        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        // The sent set must be exactly SVAMCN's plan in the new group, not its operational
        // original.
        assertEquals(Set.of(uidOf("SVAMCN", group)), server.getFuaService().getSentForSimulation());
        List<Object> told = screens.last("notifyMessage");
        assertEquals(MessageLevel.INFO, told.get(0));
        // The message must end with a timestamp of two digits, slash, two digits, slash, four
        // digits, then a space and hours and minutes.
        assertTrue(((String) told.get(3)).matches("AUPs sent for simul at \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // The refresh launch comes after the message, as the very last screen call.
        assertEquals("launchRefreshAupGroupListController", screens.calls.get(screens.calls.size() - 1).name);
    }

    @Test
    public void uupGroupsSendTheirUupsAndUnknownGroupsAreRefused() throws Exception {
        // a UUP group with a UUP of SVAMCN made from its operational AUP
        create(utc("2026-12-15T12:00:00Z"), false);
        // The UUP group starts within DAY, so the UUP group query on DAY finds it first.
        AupGroup uupGroup = CuaServiceProvider.queryUupGroups(DAY, true, "test")[0];
        AupQueryParameters parameters = new AupQueryParameters();
        parameters.setAmcIdPattern("SVAMCN");
        // OK confirms the UUP creation prompt.
        screens.answer(PromptChoices.OK);
        new UupCreationTask(context, unit("SVAMCN"), CuaServiceProvider.queryAup("test", release(), parameters)[0],
                "test", uupGroup).execute();
        // SVAMCS has no UUP in this group, so only SVAMCN's is sent although both are asked for.
        new SendForSimulationTask(context, screens, milo, uupGroup, new String[] {"SVAMCN", "SVAMCS"}).execute();
        assertEquals(Set.of(uidOf("SVAMCN", uupGroup)), server.getFuaService().getSentForSimulation());

        // the group was deleted meanwhile: the user is told, nothing more is sent
        screens.answer(PromptChoices.OK);
        new DeleteAupGroupTask(context, screens, uupGroup, milo).execute();
        // The call count taken here lets the check below read the first call this run makes.
        int calls = screens.calls.size();
        assertEquals(ProcedureStatus.ERROR,
                run(new SendForSimulationTask(context, screens, milo, uupGroup, new String[] {"SVAMCN"})).getStatus());
        // The third argument of that first call holds the failure text.
        assertEquals("Send For Simulation unexpectedly failed", screens.calls.get(calls).args.get(2));
        assertEquals(MessageLevel.ERROR, screens.last("notifyMessage").get(0));
        // Only the uid from the earlier send is still in the set.
        assertEquals(1, server.getFuaService().getSentForSimulation().size());
    }

    /** Creates a group from the operational plans of DAY, starting at the given time. */
    private void create(DateTime start, boolean isAup) {
        new CreateAupGroupTask(context, screens, milo, ops, "SIM", "", DAY.getStart(), start, isAup).execute();
    }

    private String uidOf(String amc, AupGroup group) {
        // A plan matches when its first state carries both the group id and the AMC; if none
        // matches, the test fails.
        for (AbstractAup plan : server.getFuaService().getPlans()) {
            if (group.getAupGroupId().equals(plan.getStates()[0].getAupGroupId())
                    && amc.equals(EnvObjectHeaderHelper.getBusinessId(plan.getStates()[0].getAmcId()))) {
                return plan.getUid();
            }
        }
        throw new AssertionError("no plan of " + amc + " in " + group.getAupGroupId());
    }
}
