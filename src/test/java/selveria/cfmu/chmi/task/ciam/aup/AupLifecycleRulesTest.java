/*
 * Checks the refusals and branches of the AUP lifecycle tasks. Each test builds an AUP through the
 * fixture helpers and queues the user's dialog answers with screens.answer before the run meant to
 * use them. It then asserts the task's ProcedureStatus, what told() reports and the AUP stored on
 * the FUA service. In these tests, a prompt left without a queued answer ends the task CANCELLED.
 * The tests reassign the inherited amc field to switch which AMC the later create and task calls
 * act for.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

/** The rules, branches and refusals the AUP lifecycle tasks rest on. */
public class AupLifecycleRulesTest extends AupLifecycleFixture {

    @Test
    public void withoutCurrentDataReleaseEachTaskTellsTheUserAndChangesNothing() {
        // One stored INTENT plan is the baseline: the asserts after the loop show that none of the
        // tasks stored, removed or moved it.
        EditableAup aup = saved(8, 14);
        // The release is cleared after the AUP was saved, so every task below meets its absence at
        // run time rather than during setup.
        application.setCurrentDataRelease(null);
        for (AbstractTask<?> task : List.of(new NewAupTask(context, user(false, amc), null),
                new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null),
                new AupSaveTask(context, amc, aup, false, null), new AupValidateTask(context, aup.getAup(), null),
                new AupValidateRefreshTask(context, aup.getAup(), null), new AupPromoteTask(context, amc, aup, null),
                new AupDemoteTask(context, amc, aup, true, null), new AupDeleteTask(context, amc, aup, null),
                new AupRefreshTask(context, aup.getAup(), false, null), new AupCleanupTask(context, aup.getAup(), null))) {
            // The task name is the assertion message, so a failure names the task that went on
            // without a release.
            assertEquals(task.getName(), ProcedureStatus.ERROR, run(task).getStatus());
            assertTrue(told(), told().endsWith("No Data Release Available"));
        }
        // Still exactly one plan, and still INTENT: neither creation nor delete, promote or demote
        // reached the server.
        assertEquals(1, server.getFuaService().getPlans().size());
        assertEquals(AupStatus.INTENT, stored().getStatus());
    }

    @Test
    public void newAupImpersonatesAnAmcForCadfAndRefusesAUserOfNoAmc() throws Exception {
        // user(true, null) has no AMC of its own, so the task prompts for one; with no answer
        // queued it cancels before launching creation.
        assertEquals(ProcedureStatus.CANCELLED, run(new NewAupTask(context, user(true, null), null)).getStatus());
        assertNull(screens.last("launchAupCreation"));

        // Queuing SVAMCS as the prompt's answer makes creation launch for that unit instead.
        screens.answer(unit("SVAMCS"));
        run(new NewAupTask(context, user(true, null), null));
        assertEquals("SVAMCS", ((UnitHeader) screens.last("launchAupCreation").get(0)).getBusinessId());

        // A non-CADF user whose unit is SVFMP is refused outright with ERROR and the exact message
        // below, trailing " / " included.
        assertEquals(ProcedureStatus.ERROR, run(new NewAupTask(context, user(false, unit("SVFMP")), null)).getStatus());
        assertEquals("User is neither CADF nor AMC / ", told());
    }

    @Test
    public void nilAupIsReadyAndARepetitiveAupCarriesTheAmcsRepetitivesOfTheDay() throws Exception {
        // The repetitive stored next belongs to SVAMCS and covers every day, yet the NIL AUP
        // created for it carries no RSA.
        amc = unit("SVAMCS");
        repetitive("SVD30", "MON-SUN 0000-2400");
        EditableAup nil = create(AupCreationMode.NIL);
        // A NIL AUP is stored straight in READY, with no INTENT or DRAFT step.
        assertEquals(AupStatus.READY, stored().getStatus());
        assertEquals("NIL AUP - QUIET DAY", nil.getAup().getRemark());
        assertTrue(nil.getAup().getNihil() && CiamUtil.getAllRsas(nil.getAup()).isEmpty());

        // A second AMC, so the FROM_REPETITIVES AUP below sees only SVAMCN's two repetitives.
        amc = unit("SVAMCN");
        repetitive("SVTRA10", "TUE 0800-1200"); // 2026-12-15 is a Tuesday
        repetitive("SVTSA21", "WED 0800-1200");
        // Only the TUE pattern matches DAY, so the WED repetitive is left out: one allocation,
        // 08:00 to 12:00 of the day.
        List<RsaAllocation> rsas = CiamUtil.getAllRsas(create(AupCreationMode.FROM_REPETITIVES).getAup());
        assertEquals(1, rsas.size());
        assertEquals("SVTRA10", rsas.get(0).getRsa().getBusinessId());
        assertEquals(at(8).getTime(), rsas.get(0).getStartTime().getTime());
        assertEquals(at(12).getTime(), rsas.get(0).getEndTime().getTime());
    }

    /** Stores a repetitive allocation of the AMC's RSA from 2026-12-01 on the pattern's days. */
    private void repetitive(String rsaId, String pattern) throws Exception {
        // The RSA is looked up by its id in the current release, and the first match is taken.
        AsQueryParameters query = new AsQueryParameters();
        query.setIdPattern(rsaId);
        RsaAllocation rsa = new RsaAllocation();
        // The task-package CuaServiceProvider answers the airspace query; the imported ciam one
        // stores the repetitive.
        rsa.setRsa(selveria.cfmu.chmi.task.CuaServiceProvider.queryAs("test", release(), query)[0]);
        // The repetitive is built for the current amc from the plain allocation, then given its
        // pattern and start date.
        RepetitiveRsaAllocation rep = CiamUtil.createFromNonRepetitive(amc, rsa);
        rep.getApplicability().setTimePattern(pattern);
        rep.getApplicability().getTimeFrame().getExtendedDatesPair().getWef().setConcrete(utc("2026-12-01T00:00:00Z"));
        CuaServiceProvider.createRepetitive("test", release(), amc, rep);
    }

    @Test
    public void anExistingAupOfTheDayIsOfferedForEditionUnlessReady() throws Exception {
        // The uid is kept to check that the AUP later offered for edition is this same one.
        String uid = create(AupCreationMode.EMPTY).getAup().getUid();
        // A second creation for the same AMC and day prompts the user; with no answer queued it
        // cancels.
        assertEquals(ProcedureStatus.CANCELLED,
                run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null)).getStatus());
        // Index 1 of the offered options chooses editing the existing AUP.
        screens.answer(1);
        run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null));
        assertEquals(uid, ((EditableAup) screens.last("editExistingAup").get(0)).getAup().getUid());

        // in an AUP group, the only option offered is to edit
        AupGroup group = new AupGroup();
        // The group is created on the server for DAY's start; only its uid is carried into the
        // AupGroup.
        group.setAupGroupId(CuaServiceProvider.createAupGroup(null, null, DAY.getStart(), "sim", null, "test").getUid());
        run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, group));
        // Within a group the option list holds a single entry, so index 0 chooses editing.
        screens.answer(0);
        run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, group));
        // The third argument of the promptUser call is the list of options shown.
        assertEquals(List.of("Edit the existing AUP of the specified date"), screens.last("promptUser").get(2));
        assertEquals(stored().getUid(), ((EditableAup) screens.last("editExistingAup").get(0)).getAup().getUid());
        // Editing through the group stamps the group id on the stored AUP's first state.
        assertEquals(group.getAupGroupId(), stored().getStates()[0].getAupGroupId());

        amc = unit("SVAMCS");
        // SVAMCS's NIL AUP is stored READY, so a later EMPTY creation for it is refused with ERROR
        // instead of being offered for edition.
        create(AupCreationMode.NIL);
        assertEquals(ProcedureStatus.ERROR,
                run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null)).getStatus());
        assertTrue(told().contains("already exists in Ready state"));
    }

    @Test
    public void promoteRefusesEmptyOrUnconfirmedAupsAndServerErrorsThenClimbsToReleased() throws Exception {
        amc = unit("SVAMCS");
        // An EMPTY AUP has no allocation, so promotion stops with CANCELLED before any server
        // call.
        assertEquals(ProcedureStatus.CANCELLED,
                run(new AupPromoteTask(context, amc, create(AupCreationMode.EMPTY), null)).getStatus());
        assertTrue(told().startsWith("Empty AUP cannot be promoted"));

        amc = unit("SVAMCN");
        EditableAup aup = saved(8, 14);
        // Without ACCEPT queued, the prompt about unexpanded CDRs is declined and the promotion
        // cancels.
        assertEquals(ProcedureStatus.CANCELLED, run(new AupPromoteTask(context, amc, aup, null)).getStatus());
        RsaAllocation rsa = CiamUtil.getAllRsas(aup.getAup()).get(0);
        // An end at(32) lies outside the AUP's validity, so server validation fails and the report
        // is displayed.
        rsa.setEndTime(at(32));
        screens.answer(ScreensStub.ACCEPT);
        assertEquals(ProcedureStatus.ERROR, run(new AupPromoteTask(context, amc, aup, null)).getStatus());
        assertTrue(((ValidationReport) screens.last("displayValidationReport").get(0)).getErrors().length > 0);
        // A failed promotion leaves the stored status untouched.
        assertEquals(AupStatus.INTENT, stored().getStatus());

        rsa.setEndTime(at(14));
        screens.answer(ScreensStub.ACCEPT);
        run(new AupPromoteTask(context, amc, aup, null));
        // The screen's copy from the successful promotion is taken, since the earlier aup no
        // longer matches what is stored.
        aup = shownAup();
        // DRAFT to READY needs every CDR confirmed; none is, so the promotion cancels and the AUP
        // stays DRAFT.
        assertEquals(ProcedureStatus.CANCELLED, run(new AupPromoteTask(context, amc, aup, null)).getStatus());
        assertTrue(told().contains("Not all CDRs have been checked as Confirmed"));
        assertEquals(AupStatus.DRAFT, stored().getStatus());
        screens.answer(1); // a DRAFT AUP of the day is offered for edition too
        run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null));
        assertEquals(aup.getAup().getUid(), ((EditableAup) screens.last("editExistingAup").get(0)).getAup().getUid());

        // Confirming all the AUP's CDRs lifts that check, so the next two promotions go DRAFT to
        // READY and READY to RELEASED.
        run(new AupConfirmCdrsTask(context, aup.getAup(), CiamUtil.getAllCdrs(aup.getAup())));
        run(new AupPromoteTask(context, amc, aup, null));
        assertEquals(AupStatus.READY, stored().getStatus());
        run(new AupPromoteTask(context, amc, shownAup(), null));
        assertEquals(AupStatus.RELEASED, stored().getStatus());
        // Once the day's AUP is RELEASED, creating another for that day is refused with ERROR.
        assertEquals(ProcedureStatus.ERROR,
                run(new AupCreationTask(context, amc, DAY, AupCreationMode.EMPTY, null)).getStatus());
        assertTrue(told().endsWith("AUPs for that date already Released"));
    }

    @Test
    public void anAmcDemotesOnlyItsOwnAupAndADeletedAupCannotBeSaved() throws Exception {
        // The NIL AUP is created by the default amc, so switching to SVAMCS makes it another AMC's
        // AUP.
        EditableAup nil = create(AupCreationMode.NIL);
        amc = unit("SVAMCS");
        // Demoting as an AMC (true) is refused for an AUP of another AMC, with ERROR and an
        // unchanged READY status.
        assertEquals(ProcedureStatus.ERROR, run(new AupDemoteTask(context, amc, nil, true, null)).getStatus());
        assertEquals("Unable to demote AUP / ", told());
        assertEquals(AupStatus.READY, stored().getStatus());
        run(new AupDemoteTask(context, amc, nil, false, null)); // as CADF
        assertEquals(AupStatus.DRAFT, stored().getStatus());

        // ACCEPT answers the delete confirmation, so the AUP is removed from the server before the
        // save.
        screens.answer(ScreensStub.ACCEPT);
        run(new AupDeleteTask(context, amc, nil, null));
        assertEquals(ProcedureStatus.ERROR, run(new AupSaveTask(context, amc, nil, false, null)).getStatus());
        assertEquals("Save AUP failed due to errors", screens.last("displayMessage").get(0));
        // The refused save did not recreate the deleted plan.
        assertTrue(server.getFuaService().getPlans().isEmpty());
    }

    @Test
    public void refreshShowsTheStoredAupWithItsOwnMergedCdrs() {
        // The stored AUP has one RSA from 08:00 to 14:00 with two CDRs.
        EditableAup aup = saved(8, 14);
        AbstractAup edited = aup.getAup();
        screens.answer(ScreensStub.ACCEPT);
        run(new AupCleanupTask(context, edited, null)); // not saved
        // Both the AMC (false) and FMP (true) refresh paths are checked.
        for (boolean isFmp : new boolean[] {false, true}) {
            run(new AupRefreshTask(context, edited, isFmp, null));
            // The screen shows the stored AUP's two CDRs and their two merged entries, not the
            // emptied in-memory copy.
            assertEquals(2, CiamUtil.getAllCdrs(shownAup().getAup()).size());
            assertEquals(2, ((List<?>) screens.last("displayMergeResult").get(0)).size());
        }
    }
}
