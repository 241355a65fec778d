package selveria.cfmu.chmi.task.ciam.aup;

import java.util.ArrayList;
import java.util.List;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.AupStatement;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** The AUP edition screen's part: an AUP of SVAMCN, what the user enters in its dialogs, what it shows. */
public abstract class AupEditionTaskTestBase extends CiamTaskTestBase {

    /**
     * Time of day only, so a day-long period reads "06:00-06:00".
     */
    private static final DateTimeFormat HHMM = new DateTimeFormat("HH:mm");

    /** Runs AupAddRsaTask for the RSA, the user giving these times in the allocation dialog. */
    protected AupAddRsaTask allocate(EditableAup aup, String rsa, String from, String to, boolean expand) {
        RsaAllocation picked = availability(aup, rsa);
        // The dialog's answer is a further copy with the times. The task is handed the untimed
        // pick.
        screens.answer(List.of(times(picked.copy(), from, to)));
        return run(new AupAddRsaTask(context, aup, List.of(picked), screens, DAY.getStart(), expand, null,
                application));
    }

    /** Runs AupAddManualCdrTask, the user picking route UN851, its first portion, and confirming the CDR dialog. */
    protected void addManualCdr(AbstractAup aup) throws Exception {
        RouteHeader un851 = new RouteHeader();
        EnvObjectHeaderHelper.setBusinessId(un851, "UN851");
        // Answers are taken in order: the route, then the portion, then the CDR dialog. The new
        // CDR shows as 06:00-06:00.
        screens.answer(new ManualRouteSelection(un851, true), ScreensStub.ACCEPT, ScreensStub.ACCEPT);
        new AupAddManualCdrTask(context, unit("SVAMCN"), aup, screens, DAY.getStart(), null).execute();
    }

    /** @return a copy of the AUP's availability of the RSA */
    protected static RsaAllocation availability(EditableAup aup, String rsa) {
        // Fails with IndexOutOfBoundsException when the AUP has no availability of the RSA.
        return availabilities(aup, rsa).get(0).copy();
    }

    /** Sets the times: "HH:mm" on 2026-12-15, "+HH:mm" on the next day. */
    protected static <T extends AupStatement> T times(T statement, String from, String to) {
        // Sets the times on the given statement and returns it, so callers pass a copy.
        statement.setStartTime(utc(iso(from)));
        statement.setEndTime(utc(iso(to)));
        return statement;
    }

    private static String iso(String hhmm) {
        // "08:00" gives 2026-12-15T08:00:00Z and "+06:00" gives 2026-12-16T06:00:00Z. Only one
        // leading plus is read.
        return (hhmm.startsWith("+") ? "2026-12-16T" + hhmm.substring(1) : "2026-12-15T" + hhmm) + ":00Z";
    }

    /** @return what the edition screen shows: RSA allocations, linked CDRs (with their RSAs), manual CDRs */
    protected static List<String> shown(AbstractAup aup) {
        List<String> lines = new ArrayList<>();
        for (AupState state : aup.getStates()) {
            for (RsaAllocation rsa : state.getRsas()) {
                lines.add("RSA " + EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()) + " " + period(rsa));
            }
            for (CdrAllocation cdr : state.getImplicitCdrs()) {
                String line = "CDR " + portion(cdr) + " " + period(cdr) + " for";
                for (AirspaceHeader rsa : cdr.getRsas()) {
                    line += " " + EnvObjectHeaderHelper.getBusinessId(rsa);
                }
                lines.add(line);
            }
            for (CdrAllocation cdr : state.getManualCdrs()) {
                lines.add("MANUAL " + portion(cdr) + " " + period(cdr));
            }
        }
        // Natural order groups the lines by kind ("CDR" < "MANUAL" < "RSA"), so assertions do not
        // depend on state or array order.
        lines.sort(null);
        return lines;
    }

    protected static String portion(CdrAllocation cdr) {
        return EnvObjectHeaderHelper.getBusinessId(cdr.getRoute()) + " "
                + EnvObjectHeaderHelper.getBusinessId(cdr.getFromPoint()) + "-"
                + EnvObjectHeaderHelper.getBusinessId(cdr.getToPoint());
    }

    private static String period(AupStatement statement) {
        return HHMM.format(statement.getStartTime()) + "-" + HHMM.format(statement.getEndTime());
    }
}
