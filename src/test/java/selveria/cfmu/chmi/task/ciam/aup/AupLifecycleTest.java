/*
 * Walks each AUP task along its main path for one AMC and day: create, save, validate, promote,
 * demote, delete, refresh, merge and clean up. Each test starts from an AUP built by the fixture's
 * create or saved helpers and runs one task. It then compares the AUP stored on the FUA service
 * with the copy the screens stub last showed, read through shownAup. Dialog answers are queued
 * with screens.answer before the run that consumes them.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

/** New, save, validate, promote, demote, delete, refresh and clean up an AUP. */
public class AupLifecycleTest extends AupLifecycleFixture {

    @Test
    public void newAupCreatesTheOwnAmcsAupAndHandsItToTheCreationScreen() {
        // A non-CADF user of amc is not prompted: creation launches straight for the user's own
        // AMC.
        run(new NewAupTask(context, user(false, amc), null));
        UnitHeader launched = (UnitHeader) screens.last("launchAupCreation").get(0);
        assertEquals("SVAMCN", launched.getBusinessId());

        // An EMPTY creation is stored in INTENT, valid from DAY's start, with amc on its first
        // state.
        EditableAup created = create(AupCreationMode.EMPTY);
        AbstractAup stored = stored();
        assertEquals(stored.getUid(), created.getAup().getUid());
        assertEquals(AupStatus.INTENT, stored.getStatus());
        assertEquals(DAY.getStart().getTime(), stored.getValidity().getStart().getTime());
        assertEquals("SVAMCN", stored.getStates()[0].getAmcId().getBusinessId());
    }

    @Test
    public void saveStoresTheEditedAllocations() {
        // saved(8, 14) stores one RSA from 08:00 to 14:00 together with its two CDRs.
        saved(8, 14);
        AbstractAup stored = stored();
        assertEquals(at(8).getTime(), CiamUtil.getAllRsas(stored).get(0).getStartTime().getTime());
        assertEquals(at(14).getTime(), CiamUtil.getAllRsas(stored).get(0).getEndTime().getTime());
        assertEquals(2, CiamUtil.getAllCdrs(stored).size());
        // The screen's copy carries the stored lastUpdate, so a save made from it passes the
        // timestamp check.
        assertEquals(stored.getLastUpdate().getTime(), shownAup().getAup().getLastUpdate().getTime());

        // saved again from the copy the last save made stale: refused, the screen shows the stored AUP
        EditableAup stale = shownAup();
        // The first save from this copy succeeds and moves the stored lastUpdate on, while stale
        // keeps the older one.
        CiamUtil.getAllRsas(stale.getAup()).get(0).setEndTime(at(10));
        run(new AupSaveTask(context, amc, stale, false, null));
        CiamUtil.getAllRsas(stale.getAup()).get(0).setEndTime(at(12));
        // The second save from the same copy no longer matches the stored timestamp and is
        // refused.
        assertEquals(ProcedureStatus.ERROR, run(new AupSaveTask(context, amc, stale, false, null)).getStatus());
        ValidationReport report = (ValidationReport) screens.last("displayValidationReport").get(0);
        assertEquals("Timestamp mismatch", report.getErrors()[0].getErrorMessage());
        // The stored AUP keeps the 10:00 end of the accepted save, not the refused 12:00.
        assertEquals(at(10).getTime(), CiamUtil.getAllRsas(stored()).get(0).getEndTime().getTime());
        // After the refusal the screen is reloaded with the stored AUP, timestamp and 10:00 end
        // included.
        assertEquals(stored().getLastUpdate().getTime(), shownAup().getAup().getLastUpdate().getTime());
        assertEquals(at(10).getTime(), CiamUtil.getAllRsas(shownAup().getAup()).get(0).getEndTime().getTime());
    }

    @Test
    public void validateReportsAnUnknownRsaOutsideTheDayWithTheMergedCdrs() {
        EditableAup aup = saved(8, 14);
        // An end outside the validity and an unknown RSA id each yield an error; the unknown-RSA
        // error comes first.
        CiamUtil.getAllRsas(aup.getAup()).get(0).setEndTime(at(32));
        CiamUtil.getAllRsas(aup.getAup()).get(0).getRsa().setBusinessId("SVNONE");
        run(new AupValidateTask(context, aup.getAup(), null));
        ValidationReport report = (ValidationReport) screens.last("displayValidationReport").get(0);
        assertEquals("RSA SVNONE is not known", report.getErrors()[0].getErrorMessage());
        assertTrue(report.getErrors()[1].getErrorMessage().startsWith("RSA SVNONE is allocated outside the validity"));
        // The merged CDR list is displayed alongside the report, here with two entries.
        assertEquals(2, ((List<?>) screens.last("displayMergeResult").get(0)).size());

        // Refresh then validate reports the same two errors.
        run(new AupValidateRefreshTask(context, aup.getAup(), null));
        assertEquals(2, ((ValidationReport) screens.last("displayValidationReport").get(0)).getErrors().length);
    }

    @Test
    public void promoteMovesTheAupOneStepUp() {
        EditableAup aup = saved(8, 14);
        screens.answer(ScreensStub.ACCEPT); // promote although all CDRs were not expanded
        run(new AupPromoteTask(context, amc, aup, null));
        // One promotion moves INTENT to DRAFT, and the screen's copy shows the same status as the
        // stored one.
        assertEquals(AupStatus.DRAFT, stored().getStatus());
        assertEquals(AupStatus.DRAFT, shownAup().getAup().getStatus());
    }

    @Test
    public void demoteMovesAReadyAupBackToDraft() {
        EditableAup nil = create(AupCreationMode.NIL);
        assertEquals(AupStatus.READY, stored().getStatus());
        // the screen's copy holds a linked CDR more than the stored AUP
        nil.getAup().getStates()[0].setImplicitCdrs(new CdrAllocation[] {new CdrAllocation()});
        // The demotion goes through, and both the stored and shown copies end up DRAFT.
        run(new AupDemoteTask(context, amc, nil, true, null));
        assertEquals(AupStatus.DRAFT, stored().getStatus());
        assertEquals(AupStatus.DRAFT, shownAup().getAup().getStatus());
    }

    @Test
    public void deleteRemovesTheAupAfterAYesOnly() {
        EditableAup aup = create(AupCreationMode.EMPTY);
        // Without ACCEPT queued the confirmation is declined: CANCELLED, and the plan is still
        // stored.
        assertEquals(ProcedureStatus.CANCELLED, run(new AupDeleteTask(context, amc, aup, null)).getStatus());
        assertEquals(1, server.getFuaService().getPlans().size());
        screens.answer(ScreensStub.ACCEPT);
        run(new AupDeleteTask(context, amc, aup, null));
        assertEquals(0, server.getFuaService().getPlans().size());
        // After deletion the last screen call is shutdown.
        assertEquals("shutdown", screens.calls.get(screens.calls.size() - 1).name);
    }

    @Test
    public void refreshAndMergeShowTheMergedCdrsOfTheAup() {
        // Two RSA allocations, 08:00 to 12:00 and 12:00 to 16:00, each bring two CDRs, so the
        // shown AUP holds four.
        EditableAup aup = saved(8, 12, 12, 16);
        run(new AupRefreshTask(context, aup.getAup(), false, null));
        assertEquals(4, CiamUtil.getAllCdrs(shownAup().getAup()).size());
        @SuppressWarnings("unchecked")
        List<ChmiMergedCdrAllocation> merged = (List<ChmiMergedCdrAllocation>) screens.last("displayMergeResult").get(0);
        // Same-route CDRs of the two slices are merged: two results, each spanning 08:00 to 16:00.
        assertEquals(2, merged.size());
        for (ChmiMergedCdrAllocation merge : merged) {
            assertEquals(at(8).getTime(), merge.getMergeResult().getStartTime().getTime());
            assertEquals(at(16).getTime(), merge.getMergeResult().getEndTime().getTime());
            // Null entries are filtered out before counting, so only real contributors are
            // counted; two per merge.
            assertEquals(2, merge.getContributors().stream().filter(cdr -> cdr != null).count());
        }

        // MergeCdrsTask shows the same two merges and refreshes the warning list for this AUP.
        run(new MergeCdrsTask(context, aup.getAup(), false, null));
        assertEquals(2, ((List<?>) screens.last("displayMergeResult").get(0)).size());
        assertEquals(aup.getAup(), screens.last("refreshWarningErrorList").get(0));
    }

    @Test
    public void cleanUpRemovesTheAllocationsWithinThePeriodAfterAYes() {
        AbstractAup aup = saved(8, 14).getAup();
        // Without ACCEPT queued, cleanup cancels and the RSA stays.
        assertEquals(ProcedureStatus.CANCELLED, run(new AupCleanupTask(context, aup, null)).getStatus());
        assertEquals(1, CiamUtil.getAllRsas(aup).size());
        screens.answer(ScreensStub.ACCEPT);
        run(new AupCleanupTask(context, aup, null));
        // After ACCEPT both RSAs and CDRs are removed, in memory, from the AUP given to the task.
        assertEquals(0, CiamUtil.getAllRsas(aup).size() + CiamUtil.getAllCdrs(aup).size());
        // The last screen call reports the edition as performed.
        assertEquals("editionPerformed", screens.calls.get(screens.calls.size() - 1).name);
    }
}
