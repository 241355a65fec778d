package selveria.cfmu.chmi.task.ciam.rep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

/** An AMC's repetitive plan opened, refreshed, edited (RSAs and CDRs) and saved. */
public class RepetitivesTest extends CiamTaskTestBase {

    @Test
    public void openAndRefreshShowTheStoredRepetitives() throws Exception {
        RepetitiveRsaAllocation stored = storeRsa();
        RepetitiveContainer container = open("fua.ModifyAUP");
        // Only argument 3 of the launch call is checked, and it must be false.
        assertEquals(List.of(false), screens.last("launchRepetitiveEdition").subList(3, 4));
        assertEquals("SVAMCN", EnvObjectHeaderHelper.getBusinessId(container.getAmc()));
        // A statement already stored when the screen opened shows as UNCHANGED. The entry format
        // is "what pattern=state".
        assertEquals("{SVTRA10 MON-SUN 0000-2400=UNCHANGED}", show(container));

        // another session stores a CDR; the refresh, confirmed, shows it
        CdrAllocation portion = CuaServiceProvider.getManageableRoutePortionsForAmc(context.toContextualString(),
                release(), unit("SVAMCN"), CuaServiceProvider.getManageableRouteForAmc(context.toContextualString(),
                        release(), unit("SVAMCN"), DAY, FuaServiceContext.REP_CONTEXT).getOpeningRoutes()[0], DAY,
                FuaServiceContext.REP_CONTEXT)[0];
        // The CDR is built from the first portion of SVAMCN's first opening route, taken in the
        // repetitive context.
        store(CiamUtil.createFromNonRepetitive(unit("SVAMCN"), portion));
        // The refresh asks for confirmation. Left unanswered, it displays nothing and the screen
        // stays as it was.
        screens.answer(ScreensStub.ACCEPT);
        run(new RepRefreshTask(context, container.getAmc()));
        RepetitiveContainer shown = (RepetitiveContainer) screens.last("displayRepetitives").get(0);
        assertEquals("{SVTRA10 MON-SUN 0000-2400=UNCHANGED, UN851 ALDEN-BORKA MON-SUN 0000-2400=UNCHANGED}",
                show(shown));
        // The refreshed RSA keeps its server uid, so the statement is reloaded rather than created
        // anew.
        assertEquals(stored.getUid(), shown.getVisibleRepetitiveRsas().get(0).getUid());
    }

    @Test
    public void rsasAreAddedEditedDuplicatedAndDeleted() throws Exception {
        storeRsa();
        RepetitiveContainer container = open("fua.ModifyAUP");
        UnitHeader amc = container.getAmc();
        RepetitiveRsaAllocation stored = container.getVisibleRepetitiveRsas().get(0);

        // the user picks the first RSA the AMC may allocate and confirms the repetitive as proposed
        screens.answer(ScreensStub.ACCEPT, ScreensStub.ACCEPT);
        run(new RepAddRepRsaTask(context, amc, container, screens, null));
        @SuppressWarnings("unchecked")
        List<RsaAllocation> offered = (List<RsaAllocation>) screens.last("selectRsa").get(1);
        assertEquals("[SVTRA10, SVTSA21]", offered.stream().map(r -> EnvObjectHeaderHelper.getBusinessId(r.getRsa()))
                .collect(Collectors.toList()).toString());
        // The new statement is appended after the stored one, at index 1.
        RepetitiveRsaAllocation added = container.getVisibleRepetitiveRsas().get(1);

        // The edited copy keeps the stored statement's uid and bid, so it replaces that entry.
        RepetitiveRsaAllocation edited = rsaLike(stored, "TUE 0800-1200");
        screens.answer(edited);
        run(new RepEditRepRsaTask(context, container, stored, screens));
        screens.answer(rsaLike(edited, "SAT 0000-2400"));
        run(new RepDuplicateRepRsaTask(context, container, edited, screens));
        screens.answer(PromptChoices.OK);
        run(new RepDeleteRepRsasTask(context, container, new RepetitiveRsaAllocation[] {added, edited}));

        // The edited server statement becomes DELETED. The added one was never stored, so it
        // simply disappears. The duplicate is NEW, and only it stays visible.
        assertEquals("{SVTRA10 TUE 0800-1200=DELETED, SVTRA10 SAT 0000-2400=NEW}", show(container));
        assertEquals(1, container.getVisibleRepetitiveRsas().size());
        // There is one editionPerformed call each for add, edit, duplicate and delete.
        assertEquals(4, count("editionPerformed"));
    }

    @Test
    public void cdrsAreAddedEditedDuplicatedAndDeleted() throws Exception {
        RepetitiveContainer container = open("fua.ModifyAUP");
        RepetitiveCdrAllocation added = addCdr(container);
        // A CDR added on screen is NEW until it is saved.
        assertEquals("{UN851 ALDEN-BORKA MON-SUN 0000-2400=NEW}", show(container));

        RepetitiveCdrAllocation edited = cdrLike(added, "WED 0600-1800");
        screens.answer(edited);
        run(new RepEditRepCdrTask(context, container, added, screens));
        screens.answer(cdrLike(edited, "THU 0600-1800"));
        run(new RepDuplicateRepCdrTask(context, container, edited, screens));
        // Editing replaces the entry in place, while duplicating adds another.
        assertEquals("{UN851 ALDEN-BORKA WED 0600-1800=NEW, UN851 ALDEN-BORKA THU 0600-1800=NEW}", show(container));
        screens.answer(PromptChoices.OK);
        run(new RepDeleteRepCdrsTask(context, container, new RepetitiveCdrAllocation[] {edited}));

        // a statement not yet on the server is dropped, not marked deleted
        assertEquals("{UN851 ALDEN-BORKA THU 0600-1800=NEW}", show(container));
        // Again one editionPerformed call per add, edit, duplicate and delete.
        assertEquals(4, count("editionPerformed"));
    }

    @Test
    public void saveCreatesUpdatesAndRemovesTheStatements() throws Exception {
        storeRsa();
        storeRsa();
        RepetitiveContainer container = open("fua.ModifyAUP");
        RepetitiveRsaAllocation first = container.getVisibleRepetitiveRsas().get(0);
        RepetitiveRsaAllocation second = container.getVisibleRepetitiveRsas().get(1);
        // The uids are given in order, REP-1 to REP-3. REP-3 is stored behind the screen's back.
        storeRsa(); // stored after the screen opened: left alone by the save
        addCdr(container);
        // The second answer, OK, serves the delete prompt run two lines below.
        screens.answer(rsaLike(first, "FRI 1000-1400"), PromptChoices.OK);
        run(new RepEditRepRsaTask(context, container, first, screens));
        run(new RepDeleteRepRsasTask(context, container, new RepetitiveRsaAllocation[] {second}));

        assertEquals(ProcedureStatus.SUCCESS,
                run(new RepSaveTask(context, container.getAmc(), container, null)).getStatus());
        // REP-1 is updated under its uid and REP-2 is removed. REP-3 is left untouched, and the
        // new CDR gets the next uid, REP-4.
        assertEquals("[REP-1 SVTRA10 FRI 1000-1400, REP-3 SVTRA10 MON-SUN 0000-2400,"
                + " REP-4 UN851 ALDEN-BORKA MON-SUN 0000-2400]", stored());
        assertEquals("{SVTRA10 FRI 1000-1400=UNCHANGED, SVTRA10 MON-SUN 0000-2400=UNCHANGED,"
                + " UN851 ALDEN-BORKA MON-SUN 0000-2400=UNCHANGED}",
                show((RepetitiveContainer) screens.last("displayRepetitives").get(0)));
        // A clean save shows no validation report. It asks for one AUP refresh and redisplays the
        // saved statements.
        assertNull(screens.last("displayValidationReport"));
        assertEquals(1, count("doRefreshAup"));
    }

    @Test
    public void openingNeedsADataReleaseAndAnAmc() throws Exception {
        CiamAccessManager amcUser = signIn("fua.ModifyAUP");
        application.setCurrentDataRelease(null);
        run(new EditRepetitivesTask(context, amcUser, null));
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        // The release is restored so the later opens can get past the release check.
        application.setCurrentDataRelease(application.getDataRelease(DAY.getStart()));

        // A user who is neither CADF nor AMC gets no edition screen, so open returns null.
        assertNull(open("fua.DisplayAUP")); // an FMP user
        assertEquals("User is neither CADF nor AMC", screens.last("notifyMessage").get(2));

        assertNull(open("fua.ActAsCadf")); // a CADF user who cancels the choice of the AMC
        // A CADF is offered every AMC. With no answer the choice is cancelled and nothing opens.
        assertEquals("[SVAMCN, SVAMCS]", ((List<?>) screens.last("promptForImpersonification").get(1)).stream()
                .map(u -> EnvObjectHeaderHelper.getBusinessId((UnitHeader) u)).collect(Collectors.toList()).toString());
        screens.answer(unit("SVAMCS"));
        // Answering with a unit opens that AMC's repetitives.
        assertEquals("SVAMCS", EnvObjectHeaderHelper.getBusinessId(open("fua.ActAsCadf").getAmc()));
    }

    @Test
    public void cancelledOrRefusedEditionsLeaveTheScreenAsItWas() throws Exception {
        storeRsa();
        RepetitiveContainer container = open("fua.ModifyAUP");
        RepetitiveRsaAllocation stored = container.getVisibleRepetitiveRsas().get(0);
        // Refresh, add, edit and delete all run with no answer queued, so each prompt is
        // cancelled.
        run(new RepRefreshTask(context, container.getAmc()));
        run(new RepAddRepRsaTask(context, container.getAmc(), container, screens, null));
        assertEquals("Add Repetitive RSA cancelled", screens.last("displayMessage").get(0));
        run(new RepEditRepRsaTask(context, container, stored, screens));
        assertEquals("Edit Repetitive RSA cancelled", screens.last("displayMessage").get(0));
        assertEquals(ProcedureStatus.CANCELLED,
                run(new RepDeleteRepRsasTask(context, container, new RepetitiveRsaAllocation[] {stored})).getStatus());

        // a route the AMC's RSAs open no portion of: refused, and the route prompt comes again
        screens.answer(new ManualRouteSelection(CuaServiceProvider.getManageableRouteForAmc(
                context.toContextualString(), release(), unit("SVAMCS"), DAY, FuaServiceContext.REP_CONTEXT)
                .getOpeningRoutes()[0], true));
        // The route belongs to SVAMCS, so this AMC gets no portion. The task reports an error and
        // prompts for a route again.
        RepAddRepCdrTask add = run(new RepAddRepCdrTask(context, container.getAmc(), container, screens, null));
        assertEquals("No CDR available for Route portion and AUP period", screens.last("notifyMessage").get(2));
        assertEquals(ProcedureStatus.ERROR, add.getStatus());
        // Two selectRoute calls are made: the first is refused, and the unanswered retry ends the
        // task.
        assertEquals(2, count("selectRoute"));
        // a selection holding no route cancels
        screens.answer(new ManualRouteSelection(null, true));
        // A selection without a route ends the task as CANCELLED.
        assertEquals(ProcedureStatus.CANCELLED,
                run(new RepAddRepCdrTask(context, container.getAmc(), container, screens, null)).getStatus());

        assertEquals("{SVTRA10 MON-SUN 0000-2400=UNCHANGED}", show(container));
        // None of the cancelled or refused steps edits or redisplays the container.
        assertEquals(0, count("editionPerformed") + count("displayRepetitives"));
    }

    @Test
    public void saveShowsTheServerErrors() throws Exception {
        storeRsa();
        storeRsa();
        RepetitiveContainer container = open("fua.ModifyAUP");
        RepetitiveRsaAllocation first = container.getVisibleRepetitiveRsas().get(0);
        RepetitiveRsaAllocation second = container.getVisibleRepetitiveRsas().get(1);
        // another session removes both meanwhile; the user edits the first and deletes the second
        CuaServiceProvider.removeRepetitive(context.toContextualString(), release(), container.getAmc(), header("REP-1"));
        // Both statements are gone from the server while the screen still holds them.
        CuaServiceProvider.removeRepetitive(context.toContextualString(), release(), container.getAmc(), header("REP-2"));
        screens.answer(rsaLike(first, "MON 0600-0700"), PromptChoices.OK);
        run(new RepEditRepRsaTask(context, container, first, screens));
        run(new RepDeleteRepRsasTask(context, container, new RepetitiveRsaAllocation[] {second}));
        addCdr(container);

        assertEquals(ProcedureStatus.ERROR,
                run(new RepSaveTask(context, container.getAmc(), container, null)).getStatus());
        ValidationReport report = (ValidationReport) screens.last("displayValidationReport").get(0);
        // The update of REP-1 and the delete of REP-2 both fail. Each failure is reported as its
        // own error.
        assertEquals("[Unknown repetitive REP-1, Unable to delete Repetitive RSA (SVTRA10)]", Arrays.stream(report
                .getErrors()).map(ValidationReportItem::getErrorMessage).collect(Collectors.toList()).toString());
        assertEquals("Save Repetitives failed due to errors", screens.last("displayMessage").get(0));
        assertNull(screens.last("displayRepetitives"));
        // The save is not all-or-nothing: the new CDR is stored as REP-3 despite the errors, and
        // the screen is not redisplayed.
        assertEquals("[REP-3 UN851 ALDEN-BORKA MON-SUN 0000-2400]", stored()); // what could be saved was
    }

    // ---- helpers

    /** Logs in with the permissions and opens the edition screen of the user's repetitives. */
    private RepetitiveContainer open(String permission) throws Exception {
        run(new EditRepetitivesTask(context, signIn(permission), null));
        List<Object> launched = screens.last("launchRepetitiveEdition");
        // Returns null when the edition screen never launched, which happens on a refusal or a
        // cancel.
        return launched == null ? null : (RepetitiveContainer) launched.get(1);
    }

    /** Stores, as another session would, a repetitive SVTRA10 of SVAMCN applying every day. */
    private RepetitiveRsaAllocation storeRsa() throws Exception {
        // The first RSA SVAMCN may allocate over an unlimited period. It applies MON-SUN
        // 0000-2400.
        RsaAllocation available = CuaServiceProvider.getRsaAllocationsForAmc(context.toContextualString(),
                unit("SVAMCN"), CiamUtil.getUnlimitedPeriod(), FuaServiceContext.REP_CONTEXT)[0];
        return (RepetitiveRsaAllocation) store(CiamUtil.createFromNonRepetitive(unit("SVAMCN"), available));
    }

    private RepetitiveStatement store(RepetitiveStatement rep) throws Exception {
        // The uid comes from the validation report, so the returned copy is the server's version
        // and carries the server uid.
        ValidationReport report = CuaServiceProvider.createRepetitive(context.toContextualString(), release(),
                rep.getAmcId(), rep);
        return CuaServiceProvider.retrieveRepetitive(context.toContextualString(), release(),
                header(report.getUid()));
    }

    private static RepetitiveAupHeader header(String uid) {
        RepetitiveAupHeader header = new RepetitiveAupHeader();
        header.setUid(uid);
        return header;
    }

    /** Adds a CDR of the AMC's first opening route: the first portion offered, confirmed as proposed. */
    private RepetitiveCdrAllocation addCdr(RepetitiveContainer container) throws Exception {
        screens.answer(new ManualRouteSelection(CuaServiceProvider.getManageableRouteForAmc(
                context.toContextualString(), release(), container.getAmc(), DAY, FuaServiceContext.REP_CONTEXT)
                .getOpeningRoutes()[0], true), ScreensStub.ACCEPT, ScreensStub.ACCEPT);
        run(new RepAddRepCdrTask(context, container.getAmc(), container, screens, null));
        return (RepetitiveCdrAllocation) screens.last("editRepetitiveCdr").get(0);
    }

    /** @return a statement as the edition dialog returns it: the same one with another time pattern */
    private static RepetitiveRsaAllocation rsaLike(RepetitiveRsaAllocation rep, String pattern) {
        // A fresh statement is built from the same allocation. Copying the uid and bid makes the
        // container treat it as the one being edited.
        return like(CiamUtil.createFromNonRepetitive(rep.getAmcId(), rep.getRsaAllocation()), rep, pattern);
    }

    private static RepetitiveCdrAllocation cdrLike(RepetitiveCdrAllocation rep, String pattern) {
        return like(CiamUtil.createFromNonRepetitive(rep.getAmcId(), rep.getCdrAllocation()), rep, pattern);
    }

    private static <R extends RepetitiveStatement> R like(R copy, RepetitiveStatement rep, String pattern) {
        copy.setUid(rep.getUid());
        copy.setBid(rep.getBid());
        copy.getApplicability().setTimePattern(pattern);
        return copy;
    }

    private int count(String call) {
        // Counts every recorded call since the last clear of screens.calls.
        return (int) screens.calls.stream().filter(c -> c.name.equals(call)).count();
    }

    /** @return each statement the server holds for SVAMCN: its uid and what it allocates when */
    private String stored() throws Exception {
        RepAllocQueryParameters params = new RepAllocQueryParameters();
        params.setAmcId(unit("SVAMCN"));
        List<String> found = new ArrayList<>();
        // The result is listed in the server's query order, which is REP uids ascending in these
        // tests.
        for (RepetitiveAupHeader ref : CuaServiceProvider.queryRepetitive(context.toContextualString(), release(),
                params)) {
            found.add(ref.getUid() + " " + show(CuaServiceProvider.retrieveRepetitive(context.toContextualString(),
                    release(), ref)));
        }
        return found.toString();
    }

    private static String show(RepetitiveContainer container) {
        // getAllRepetitives also holds DELETED entries. It is listed in the map's own iteration
        // order.
        return container.getAllRepetitives().entrySet().stream().map(e -> show(e.getKey()) + "=" + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }

    private static String show(RepetitiveStatement rep) {
        String what;
        if (rep instanceof RepetitiveRsaAllocation rsa) {
            what = EnvObjectHeaderHelper.getBusinessId(rsa.getRsaAllocation().getRsa());
        } else {
            // Anything that is not an RSA allocation is cast as a CDR allocation, so any other
            // statement kind throws ClassCastException.
            CdrAllocation cdr = ((RepetitiveCdrAllocation) rep).getCdrAllocation();
            what = EnvObjectHeaderHelper.getBusinessId(cdr.getRoute()) + " "
                    + EnvObjectHeaderHelper.getBusinessId(cdr.getFromPoint()) + "-"
                    + EnvObjectHeaderHelper.getBusinessId(cdr.getToPoint());
        }
        return what + " " + rep.getApplicability().getTimePattern();
    }
}
