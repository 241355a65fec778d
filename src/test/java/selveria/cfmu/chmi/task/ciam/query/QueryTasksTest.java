/*
 * Exercises the CIAM query tasks against the test server: AUPs are made on the creation screen,
 * read back through AupQueryByAmcTask, then viewed, edited, released to AME or published as UUPs.
 * Each test runs a task with execute() or run() and then inspects the arguments of the last screen
 * call of a given name, such as queryCompleted or launchAupEdition, together with the plans the
 * FUA service holds. The private helpers share the inherited context, screens and server, so a
 * query made after a creation sees that creation's plan. Every helper works on DAY only.
 */
package selveria.cfmu.chmi.task.ciam.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.ciam.enumeration.UnitQueryMode;
import selveria.cfmu.chmi.ciam.model.AupQueryResult;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.aup.AupQueryByAmcTask;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;

/** Query, view, edit AUPs, send AUPs to AME, publish UUPs. */
public class QueryTasksTest extends CiamTaskTestBase {


    /** The AMC's AUP of DAY made on the creation screen: NIL (READY at once) or empty (INTENT). */
    private void createAup(String amc, boolean nil) throws Exception {
        // nil true picks NIL mode and false picks EMPTY; the last argument is always passed empty
        // from here.
        createAup(unit(amc), DAY, nil ? AupCreationMode.NIL : AupCreationMode.EMPTY, "");
    }

    /** @return what the query screen got for DAY: the given AMCs, all AMCs when none given */
    private AupQueryResult query(String... amcs) throws Exception {
        Set<UnitHeader> units = new HashSet<>();
        for (String amc : amcs) {
            units.add(unit(amc));
        }
        // With no AMC given, the task gets null units and true as its all-AMCs flag; otherwise it
        // gets the set and false. The data release is the application's current one at call time.
        new AupQueryByAmcTask<>(context, application.getCurrentDataRelease(), amcs.length == 0 ? null : units, DAY,
                amcs.length == 0, null).execute();
        // The result is the first argument of the last queryCompleted call; if no such call was
        // ever recorded, last() gives null and get(0) throws.
        return (AupQueryResult) screens.last("queryCompleted").get(0);
    }

    /** @return the stored plans by kind and AMC, e.g. "Aup SVAMCN" -> its status */
    private Map<String, AupStatus> stored() {
        // Each key joins the plan's simple class name with the business id of its first state's
        // AMC, e.g. an Aup of SVAMCN gives "Aup SVAMCN". Collectors.toMap throws
        // IllegalStateException on a repeated key, so each AMC may hold at most one plan of each
        // kind when this is called.
        return server.getFuaService().getPlans().stream().collect(Collectors.toMap(p -> p.getClass().getSimpleName()
                + " " + EnvObjectHeaderHelper.getBusinessId(p.getStates()[0].getAmcId()), AbstractAup::getStatus));
    }

    @Test
    public void queryOpensTheUsersUnitQueryAndGetsTheStoredAupsOfTheAskedUnits() throws Exception {
        // SVAMCN's AUP is NIL and so READY, while SVAMCS's is empty; only SVAMCN is queried below.
        createAup("SVAMCN", true);
        createAup("SVAMCS", false);
        CiamAccessManager amc = signIn("fua.CreateAUP");
        UnitHeader[] own = {amc.getOwnUnit()};
        // The own unit fills the first and third arrays, the second and fourth stay empty, and
        // "06:00" is the time of day the query period starts at.
        new QueryAupTask(context, "06:00", own, new UnitHeader[0], own, new UnitHeader[0], amc, null).execute();
        QueryByUnitModel model = (QueryByUnitModel) screens.last("launchAupQuery").get(0);
        assertEquals(UnitQueryMode.OWN_UNIT, model.getMode());
        // The expected period starts tomorrow at 06:00 UTC and lasts one DateUtil day, e.g. a run
        // on day D expects D+1 06:00Z to D+2 06:00Z.
        long tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(6, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
        assertEquals(tomorrow, model.getQueryPeriod().getStart().getTime());
        assertEquals(tomorrow + DateUtil.ONE_DAY_IN_MSEC, model.getQueryPeriod().getEnd().getTime());
        // Only SVAMCN is asked for, so SVAMCS's AUP must not appear in the result.
        List<AupHeader> aups = query("SVAMCN").getAups();
        assertEquals(1, aups.size());
        assertEquals("SVAMCN", EnvObjectHeaderHelper.getBusinessId(aups.get(0).getAmcId()));
        assertEquals(AupStatus.READY, aups.get(0).getStatus());
    }

    @Test
    public void queryModeAndPeriodFollowTheUser() throws Exception {
        CiamAccessManager fmp = signIn("fua.DisplayAUP");
        UnitHeader[] amcs = {unit("SVAMCN"), unit("SVAMCS")};
        // Two AMCs and a user with display rights give SELECTED_AMCS, where the CreateAUP user of
        // the previous test got OWN_UNIT.
        new QueryAupTask(context, "06:00", amcs, new UnitHeader[0], amcs, new UnitHeader[0], fmp, null).execute();
        QueryByUnitModel model = (QueryByUnitModel) screens.last("launchAupQuery").get(0);
        assertEquals(UnitQueryMode.SELECTED_AMCS, model.getMode());
        assertEquals(2, model.getSelectedAmcs().size());
        // a MILO working on an AUP group queries the group's day
        CuaServiceProvider.createAupGroup(null, null, DAY.getStart(), "exercise", "", context.toContextualString());
        AupGroup group = CuaServiceProvider.queryAupGroups(DAY, true, context.toContextualString())[0];
        // Once a group is given, the period is DAY itself even though "10:00" is passed.
        new QueryAupTask(context, "10:00", amcs, new UnitHeader[0], amcs, new UnitHeader[0],
                signIn("fua.ManageAUPGroups"), group).execute();
        model = (QueryByUnitModel) screens.last("launchAupQuery").get(0);
        assertEquals(DAY.getStart().getTime(), model.getQueryPeriod().getStart().getTime());
        assertEquals(DAY.getEnd().getTime(), model.getQueryPeriod().getEnd().getTime());
    }

    @Test
    public void queryTellsWhetherTheDayMayBeSentOrPublished() throws Exception {
        createAup("SVAMCN", true);
        // Only SVAMCN has a READY AUP, so sending to AME is offered, publishing UUPs is not, and
        // SVAMCS is the single missing AMC.
        AupQueryResult result = query();
        assertTrue(result.canSendToAme());
        assertFalse(result.canPublishUups());
        assertEquals(List.of(unit("SVAMCS").getUid()), result.getMissingAups().stream().map(UnitHeader::getUid).toList());
        createAup("SVAMCS", false);
        // With SVAMCS's empty AUP added, sending is no longer offered.
        assertFalse(query().canSendToAme());
        // no current data release
        screens.calls.clear();
        // The calls were cleared just before, so a null last queryCompleted shows that this run
        // sent none.
        new AupQueryByAmcTask<>(context, null, Set.of(unit("SVAMCN")), DAY, false, null).execute();
        assertNull(screens.last("queryCompleted"));
        // The fourth notifyMessage argument carries the message text.
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
    }

    @Test
    public void viewAndPlotLaunchTheStoredAupsReadOnly() throws Exception {
        savedAup("SVTRA10"); // its dialog confirmed as it is
        // The AUP that savedAup stores belongs to SVAMCN, as the RSA check below relies on.
        List<AupHeader> aups = query("SVAMCN").getAups();
        new ViewAupTask(context, aups, "", false, null).execute();
        List<Object> view = screens.last("launchAupEdition");
        EditableAup viewed = (EditableAup) view.get(1);
        assertEquals(aups.get(0).getUid(), viewed.getAup().getUid());
        assertEquals("SVTRA10", EnvObjectHeaderHelper.getBusinessId(viewed.getAup().getStates()[0].getRsas()[0].getRsa()));
        // The third launch argument is true for viewing, while EditAupTask on the own AUP passes
        // false.
        assertEquals(true, view.get(2));
        new ViewAndPlotAupTask(context, aups, "", false, null).execute();
        List<Object> plot = screens.last("launchViewAndPlot");
        // The plot screen gets a list of EditableAup; the first one's uid must be the queried
        // AUP's, and an empty list yields null and fails.
        assertEquals(aups.get(0).getUid(), ((List<?>) plot.get(1)).stream()
                .map(e -> ((EditableAup) e).getAup().getUid()).findFirst().orElse(null));
        assertEquals(true, plot.get(2));
    }

    @Test
    public void editLaunchesTheOwnAupForEdition() throws Exception {
        createAup("SVAMCN", false);
        AupHeader aup = query("SVAMCN").getAups().get(0);
        // The CreateAUP user edits SVAMCN's AUP, the same own AMC as in the first test.
        new EditAupTask(context, signIn("fua.CreateAUP"), aup, "", null).execute();
        List<Object> edition = screens.last("launchAupEdition");
        assertEquals(aup.getUid(), ((EditableAup) edition.get(1)).getAup().getUid());
        assertEquals(false, edition.get(2));
    }

    @Test
    public void editingAnotherAmcsAupNeedsCadfOrMiloRights() throws Exception {
        createAup("SVAMCS", false);
        AupHeader other = query("SVAMCS").getAups().get(0);
        EditAupTask refused = run(new EditAupTask(context, signIn("fua.CreateAUP"), other, "", null));
        assertEquals(ProcedureStatus.ERROR, refused.getStatus());
        // For this refusal the text is the third notifyMessage argument.
        assertEquals("User cannot edit another AMC's AUP", screens.last("notifyMessage").get(2));
        assertNull(screens.last("launchAupEdition"));
        // a CADF is offered to act for the AUP's AMC; cancelling stops there
        CiamAccessManager cadf = signIn("fua.ActAsCadf");
        assertEquals(ProcedureStatus.CANCELLED, run(new EditAupTask(context, cadf, other, "", null)).getStatus());
        // The prompt's second argument lists the AUP's AMC id alone.
        assertEquals(List.of(other.getAmcId()), screens.last("promptForImpersonification").get(1));
        assertNull(screens.last("launchAupEdition"));
        // Queuing ACCEPT before the next run lets the CADF act for SVAMCS, so the edition opens.
        screens.answer(ScreensStub.ACCEPT);
        new EditAupTask(context, cadf, other, "", null).execute();
        assertEquals(other.getUid(), ((EditableAup) screens.last("launchAupEdition").get(1)).getAup().getUid());
    }

    @Test
    public void sendToAmeReleasesTheReadyAupsOfTheDate() throws Exception {
        createAup("SVAMCN", true);
        createAup("SVAMCS", false);
        // The task takes DAY's start as a date, and both AUPs made above lie on it.
        SendAupToAmeTask send = new SendAupToAmeTask(context, DateHelper.createDate(DAY.getStart()));
        send.execute();
        assertEquals(ProcedureStatus.SUCCESS, send.getStatus());
        assertEquals("Release AUPs request was successful.", send.getStatusMessage());
        // Only the READY NIL AUP is released; the empty one stays INTENT.
        assertEquals(Map.of("Aup SVAMCN", AupStatus.RELEASED, "Aup SVAMCS", AupStatus.INTENT), stored());
        // get(0) is SVAMCN's plan, the first one created in this test.
        assertTrue(server.getFuaService().getPlans().get(0).getSentToAme());
        // sent again: nothing is READY any more, the server's report is shown
        send.execute();
        // The same task object is reused, so its status reflects the second execute only.
        assertEquals(ProcedureStatus.ERROR, send.getStatus());
        String report = (String) screens.last("notifyMessage").get(3);
        // Passing the report as the assertion message shows the server text if the check fails.
        assertTrue(report, report.contains("is INTENT, not released") && report.contains("No READY AUP"));
    }

    @Test
    public void publishUupsReleasesTheReadyUupsAndClosesTheScreen() throws Exception {
        createAup("SVAMCN", true);
        String ctx = context.toContextualString();
        // a UUP starting after midnight, within the AUP day of DAY's date
        CuaServiceProvider.setNextUupStartTime(ctx, release(), utc("2026-12-16T02:00:00Z"));
        // The UUP is made from SVAMCN's AUP at the next UUP start time just set.
        CuaServiceProvider.createUup(ctx, release(), null, query("SVAMCN").getAups().get(0));
        PublishUupsTask publish = new PublishUupsTask(context, DateHelper.createDate(DAY.getStart()));
        publish.execute(); // the UUP is still INTENT
        assertEquals(ProcedureStatus.ERROR, publish.getStatus());
        String report = (String) screens.last("notifyMessage").get(3);
        // The report holds a warning line and the error line together.
        assertTrue(report, report.contains("[Warning]") && report.contains("[Error] No READY UUP"));
        // On error the screen stays open, so no shutdown call is recorded.
        assertNull(screens.last("shutdown"));
        // Each pass queries again, takes the header flagged as an update and promotes its editable
        // version once, so two passes move the UUP from INTENT to READY.
        for (int i = 0; i < 2; i++) { // INTENT -> DRAFT -> READY
            AupHeader uup = query("SVAMCN").getAups().stream().filter(AupHeader::getUpdate).findFirst().get();
            CuaServiceProvider.promote(ctx, release(), unit("SVAMCN"),
                    CuaServiceProvider.retrieveEditable(ctx, release(), uup).getAup());
        }
        // A READY UUP for the day makes publishing possible.
        assertTrue(query().canPublishUups());
        publish.execute();
        assertEquals(ProcedureStatus.SUCCESS, publish.getStatus());
        // The AUP stays READY; only the UUP becomes RELEASED.
        assertEquals(Map.of("Aup SVAMCN", AupStatus.READY, "Uup SVAMCN", AupStatus.RELEASED), stored());
        // On success the screen is closed.
        assertNotNull(screens.last("shutdown"));
    }
}
