package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;

/** Jobs 23-24: manual CDRs added, edited, duplicated, deleted; linked CDRs edited, deleted. */
public class AupCdrTest extends AupEditionJobTestBase {

    private AbstractAup aup;

    private CdrAllocation manual(int i) {
        return aup.getStates()[0].getManualCdrs()[i];
    }

    private CdrAllocation linked(String portion) {
        for (CdrAllocation cdr : aup.getStates()[0].getImplicitCdrs()) {
            if (portion(cdr).equals(portion)) {
                return cdr;
            }
        }
        return null;
    }

    @Test
    public void manualCdrs() throws Exception {
        aup = newAup(DAY).getAup();
        RouteHeader un851 = new RouteHeader();
        EnvObjectHeaderHelper.setBusinessId(un851, "UN851");
        // the user picks the route, its first portion the AMC manages, and confirms the CDR dialog as it is
        screens.answer(new ManualRouteSelection(un851, true), ScreensStub.ACCEPT, ScreensStub.ACCEPT);
        new AupAddManualCdrTask(context, unit("SVAMCN"), aup, screens, DAY.getStart(), null).execute();
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-06:00"), shown(aup));
        @SuppressWarnings("unchecked")
        List<CdrAllocation> offered = (List<CdrAllocation>) screens.last("selectCdr").get(3);
        assertEquals(2, offered.size());

        screens.answer(times(manual(0).copy(), "14:00", "18:00"));
        new AupDuplicateManualCdrTask(context, aup, manual(0), screens, DAY.getStart(), null).execute();
        screens.answer(times(manual(0).copy(), "06:00", "10:00"));
        new AupEditManualCdrTask(context, aup, manual(0), screens, DAY.getStart(), null).execute();
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-10:00", "MANUAL UN851 ALDEN-BORKA 14:00-18:00"), shown(aup));

        screens.answer(ScreensStub.ACCEPT);
        new AupDeleteManualCdrsTask(context, aup, List.of(manual(0)), null).execute();
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 06:00-10:00"), shown(aup));
    }

    @Test
    public void linkedCdrs() throws Exception {
        EditableAup editable = newAup(DAY);
        aup = editable.getAup();
        screens.answer(ScreensStub.ACCEPT);
        new AupAddRsaTask(context, editable, List.of(availability(editable, "SVTRA10", "06:00", "+06:00")), screens,
                DAY.getStart(), true, null, application).execute();

        // an edited linked CDR is kept as a manual one
        screens.answer(times(linked("UN851 ALDEN-BORKA").copy(), "08:00", "12:00"));
        new AupEditLinkedCdrTask(context, aup, linked("UN851 ALDEN-BORKA"), screens, DAY.getStart(), null).execute();
        screens.answer(ScreensStub.ACCEPT);
        new AupDeleteLinkedCdrsTask(context, aup, List.of(linked("UL602 ERVIN-BORKA")), null).execute();
        assertEquals(List.of("MANUAL UN851 ALDEN-BORKA 08:00-12:00", "RSA SVTRA10 06:00-06:00"), shown(aup));
    }

    @Test
    public void refusedAndCancelledCdrChangesLeaveTheAup() throws Exception {
        EditableAup editable = newAup(DAY);
        aup = editable.getAup();
        screens.answer(ScreensStub.ACCEPT);
        new AupAddRsaTask(context, editable, List.of(availability(editable, "SVTRA10", "06:00", "+06:00")), screens,
                DAY.getStart(), true, null, application).execute();
        List<String> before = shown(aup);

        // a CDR beyond the AUP day is refused
        screens.answer(times(linked("UN851 ALDEN-BORKA").copy(), "+04:00", "+08:00"));
        AupEditLinkedCdrTask edit = new AupEditLinkedCdrTask(context, aup, linked("UN851 ALDEN-BORKA"), screens,
                DAY.getStart(), null);
        edit.execute();
        assertEquals(ProcedureStatus.ERROR, edit.getStatus());
        assertEquals("Invalid CDR start / end times", screens.last("notifyMessage").get(2));

        // the user closes the dialogs or says no
        AupDeleteLinkedCdrsTask delete = new AupDeleteLinkedCdrsTask(context, aup, List.of(linked("UN851 ALDEN-BORKA")), null);
        delete.execute();
        AupAddManualCdrTask add = new AupAddManualCdrTask(context, unit("SVAMCN"), aup, screens, DAY.getStart(), null);
        add.execute();
        assertEquals(List.of(ProcedureStatus.CANCELLED, ProcedureStatus.CANCELLED), List.of(delete.getStatus(), add.getStatus()));
        assertEquals(before, shown(aup));
    }
}
