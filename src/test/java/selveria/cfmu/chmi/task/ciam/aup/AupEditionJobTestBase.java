package selveria.cfmu.chmi.task.ciam.aup;

import java.util.ArrayList;
import java.util.List;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.task.ciam.CiamJobTestBase;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.AupStatement;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** The AUP edition screen's part: an AUP of SVAMCN made by AupCreationTask, and what the screen shows of it. */
public abstract class AupEditionJobTestBase extends CiamJobTestBase {

    private static final DateTimeFormat HHMM = new DateTimeFormat("HH:mm");

    /** @return the editable AUP of SVAMCN for the period, as AupCreationTask hands it to the screen */
    protected EditableAup newAup(Period period) throws Exception {
        new AupCreationTask(context, unit("SVAMCN"), period, AupCreationMode.EMPTY, null).execute();
        return (EditableAup) screens.last("aupCreated").get(0);
    }

    /** @return a copy of the first availability of the RSA, over the times given (HH:mm of the DAY's start date) */
    protected static RsaAllocation availability(EditableAup aup, String rsa, String from, String to) {
        for (RsaAllocation availability : aup.getAvailabilities()) {
            if (rsa.equals(EnvObjectHeaderHelper.getBusinessId(availability.getRsa()))) {
                return times(availability.copy(), from, to);
            }
        }
        return null;
    }

    /** Sets the statement's times: "HH:mm" on the DAY's start date ("+HH:mm" the next day). */
    protected static <T extends AupStatement> T times(T statement, String from, String to) {
        statement.setStartTime(utc(iso(from)));
        statement.setEndTime(utc(iso(to)));
        return statement;
    }

    private static String iso(String hhmm) {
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
                StringBuilder line = new StringBuilder("CDR " + portion(cdr) + " " + period(cdr) + " for");
                for (AirspaceHeader rsa : cdr.getRsas()) {
                    line.append(' ').append(EnvObjectHeaderHelper.getBusinessId(rsa));
                }
                lines.add(line.toString());
            }
            for (CdrAllocation cdr : state.getManualCdrs()) {
                lines.add("MANUAL " + portion(cdr) + " " + period(cdr));
            }
        }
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
