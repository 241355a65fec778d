/*
 * Copies an AUP's RSA allocation and manual CDR into the AMC's repetitives and checks that a later
 * AUP built from repetitives replays them. Each AUP-side task, once ACCEPT is queued, hands its
 * statements to the screens stub's addToRepetitives call. addAndSave plays the screens' part with
 * AddToRepetitivesTask and RepSaveTask and returns the container the screen last displayed. The
 * second save is asserted to keep the single RSA repetitive from the first.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.common.AddToRepetitivesTask;
import selveria.cfmu.chmi.task.ciam.rep.RepSaveTask;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** An AUP's RSA allocation and manual CDR added to the AMC's repetitives. */
public class AupToRepetitivesTest extends AupEditionTaskTestBase {

    /** The screens' part: AddToRepetitivesTask opens the repetitives screen, which adds them and saves. */
    private RepetitiveContainer addAndSave(UnitHeader amc, List<RepetitiveStatement> statements) {
        // The user signs in with the fua.ModifyAUP right before the repetitives screen is opened.
        new AddToRepetitivesTask(context, signIn("fua.ModifyAUP"), amc, statements, null).execute();
        // launchRepetitiveEdition receives the container as its second argument and the statements
        // as its third.
        List<Object> opened = screens.last("launchRepetitiveEdition");
        RepetitiveContainer container = (RepetitiveContainer) opened.get(1);
        for (Object statement : (List<?>) opened.get(2)) {
            // Each statement is added to the container as a new repetitive before the save.
            container.addNewRepetitive((RepetitiveStatement) statement);
        }
        new RepSaveTask(context, amc, container, null).execute();
        return (RepetitiveContainer) screens.last("displayRepetitives").get(0);
    }

    @Test
    public void addRsaAndManualCdrToRepetitives() throws Exception {
        UnitHeader amc = unit("SVAMCN");
        EditableAup editable = newAup();
        AbstractAup aup = editable.getAup();
        allocate(editable, "SVTRA10", "10:00", "14:00", false);
        addManualCdr(aup);

        screens.answer(ScreensStub.ACCEPT);
        // After ACCEPT the task hands the AMC and a single statement to addToRepetitives.
        new AupAddRsaToRepetitiveTask(context, amc, aup.getStates()[0].getRsas()[0], screens, null).execute();
        List<Object> handed = screens.last("addToRepetitives");
        // For an RSA the AMC and statement sit at arguments 0 and 1.
        RepetitiveContainer saved = addAndSave((UnitHeader) handed.get(0), List.of((RepetitiveStatement) handed.get(1)));
        assertEquals("SVTRA10", saved.getVisibleRepetitiveRsas().get(0).getRsaAllocation().getRsa().getBusinessId());
        assertEquals("SVAMCN", saved.getVisibleRepetitiveRsas().get(0).getAmcId().getBusinessId());

        screens.answer(ScreensStub.ACCEPT);
        new AupAddManualCdrToRepetitiveTask(context, amc, aup.getStates()[0].getManualCdrs()[0], screens, null).execute();
        @SuppressWarnings("unchecked")
        List<RepetitiveStatement> cdrs = (List<RepetitiveStatement>) screens.last("addToRepetitives").get(2);
        saved = addAndSave(amc, cdrs);
        // Still one RSA repetitive: saving the CDR did not add another RSA.
        assertEquals(1, saved.getVisibleRepetitiveRsas().size());
        assertEquals("UN851 ALDEN-BORKA", portion(saved.getVisibleRepetitiveCdrs().get(0).getCdrAllocation()));

        // the next day's AUP from repetitives allocates SVTRA10 at the same hours (pattern MON-SUN 0000-2400)
        Period nextDay = PeriodHelper.createPeriod(DAY.getEnd(), utc("2026-12-17T06:00:00Z"));
        // The AUP of 2026-12-16 is built from the repetitives, and its first RSA is the replayed
        // SVTRA10.
        RsaAllocation repeated = createAup(amc, nextDay, AupCreationMode.FROM_REPETITIVES, null).getAup()
                .getStates()[0].getRsas()[0];
        // 10:00 to 14:00 on 2026-12-16: the allocation's hours, moved to the next day.
        assertEquals(utc("2026-12-16T10:00:00Z").getTime(), repeated.getStartTime().getTime());
        assertEquals(utc("2026-12-16T14:00:00Z").getTime(), repeated.getEndTime().getTime());
    }
}
