/*
 * Tests the AUP edition tasks on CDRs. Manual CDRs are added, duplicated, edited and deleted.
 * Linked CDRs of an SVTRA10 allocation are edited, which keeps the result as a manual CDR, and
 * deleted. Refused or cancelled changes must leave the shown AUP as it was. Each dialog's answer
 * is queued on the screens before its task runs, and the field aup is read again after each task.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;

/** Manual CDRs added, edited, duplicated, deleted; linked CDRs edited, deleted. */
public class AupCdrTest extends AupEditionTaskTestBase {

    private AbstractAup aup;

    private CdrAllocation manual(int i) {
        // Reads the first state's manual CDR array anew at each call, so it sees what the last
        // task left.
        return aup.getStates()[0].getManualCdrs()[i];
    }

    /**
     * Finds the first state's linked CDR with the portion, e.g. "UN851 ALDEN-BORKA"; null if there
     * is none.
     */
    private CdrAllocation linked(String portion) {
        for (CdrAllocation cdr : aup.getStates()[0].getImplicitCdrs()) {
            if (portion(cdr).equals(portion)) {
                return cdr;
            }
        }
        return null;
    }

    private void allocateTra10() throws Exception {
        EditableAup editable = newAup();
        aup = editable.getAup();
        // SVTRA10 is allocated from 06:00 to 06:00 the next day with CDRs expanded. This gives it
        // the linked CDRs UN851 ALDEN-BORKA and UL602 ERVIN-BORKA.
        allocate(editable, "SVTRA10", "06:00", "+06:00", true);
    }

    @Test
    public void manualCdrs() throws Exception {
        aup = newAup().getAup();
        addManualCdr(aup);
        // A manual CDR covers the whole day, so both of its ends show as 06:00.
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-06:00"), shown(aup));

        screens.answer(times(manual(0).copy(), "14:00", "18:00"));
        new AupDuplicateManualCdrTask(context, aup, manual(0), screens, DAY.getStart(), null).execute();
        screens.answer(times(manual(0).copy(), "06:00", "10:00"));
        new AupEditManualCdrTask(context, aup, manual(0), screens, DAY.getStart(), null).execute();
        // The edit changed the full-day CDR, so index 0 still held the original after the
        // duplication.
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-10:00", "MANUAL UN851 ALDEN-BORKA 14:00-18:00"), shown(aup));

        screens.answer(ScreensStub.ACCEPT);
        new AupDeleteManualCdrsTask(context, aup, List.of(manual(0)), null).execute();
        // The CDR left is the 06:00-10:00 one, so at deletion index 0 held the 14:00-18:00
        // duplicate.
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-10:00"), shown(aup));
    }

    @Test
    public void linkedCdrs() throws Exception {
        allocateTra10();
        // an edited linked CDR is kept as a manual one
        screens.answer(times(linked("UN851 ALDEN-BORKA").copy(), "08:00", "12:00"));
        // The task gets the CDR in the AUP; the dialog answer is a copy carrying the new times.
        new AupEditLinkedCdrTask(context, aup, linked("UN851 ALDEN-BORKA"), screens, DAY.getStart(), null).execute();
        screens.answer(ScreensStub.ACCEPT);
        new AupDeleteLinkedCdrsTask(context, aup, List.of(linked("UL602 ERVIN-BORKA")), null).execute();
        // No CDR line remains for SVTRA10: one of its linked CDRs became manual and the other was
        // deleted.
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 08:00-12:00", "RSA SVTRA10 06:00-06:00"), shown(aup));
    }

    @Test
    public void refusedAndCancelledCdrChangesLeaveTheAup() throws Exception {
        allocateTra10();
        List<String> before = shown(aup);
        // a CDR beyond the AUP day is refused
        screens.answer(times(linked("UN851 ALDEN-BORKA").copy(), "+04:00", "+08:00"));
        AupEditLinkedCdrTask edit = new AupEditLinkedCdrTask(context, aup, linked("UN851 ALDEN-BORKA"), screens,
                DAY.getStart(), null);
        edit.execute();
        // Argument 2 of notifyMessage is the header.
        assertEquals("Invalid CDR start / end times", screens.last("notifyMessage").get(2));
        // the user says no
        AupDeleteLinkedCdrsTask delete = new AupDeleteLinkedCdrsTask(context, aup, List.of(linked("UN851 ALDEN-BORKA")),
                null);
        delete.execute();
        assertEquals(List.of(ProcedureStatus.ERROR, ProcedureStatus.CANCELLED), List.of(edit.getStatus(), delete.getStatus()));
        // Neither task may change what the edition screen shows.
        assertEquals(before, shown(aup));
    }
}
