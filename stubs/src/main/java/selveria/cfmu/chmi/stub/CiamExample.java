/*
 * Stand-in for the CHMI application (not available here): the part it plays when an AMC user creates, allocates,
 * saves, queries and exports an AUP.
 */
package selveria.cfmu.chmi.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.access.Profile;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.ciam.model.AupQueryResult;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ciam.aup.AupAddRsaTask;
import selveria.cfmu.chmi.task.ciam.aup.AupCreationTask;
import selveria.cfmu.chmi.task.ciam.aup.AupQueryByAmcTask;
import selveria.cfmu.chmi.task.ciam.aup.AupSaveTask;
import selveria.cfmu.chmi.task.ciam.aup.export.AupExportTask;
import selveria.cfmu.chmi.task.ciam.common.InitializationTask;
import selveria.cfmu.chmi.task.ciam.query.QueryAupTask;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.server.InMemoryCuaServer;

/**
 * The application's part, and nothing more: starts the module against the CUA server stand-in, then creates an AUP
 * for the user's AMC, allocates an RSA, saves, queries back and exports it, printing what the screens were handed.
 * Arguments: the AUP date (yyyy-MM-dd) and the export file.
 */
public final class CiamExample {

    private static final DateTimeFormat TIME = new DateTimeFormat("yyyy-MM-dd HH:mm");

    private static final ScreensStub SCREENS = new ScreensStub();

    private CiamExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: CiamExample <AUP date yyyy-MM-dd> <export file>");
            System.exit(2);
        }
        InMemoryCuaServer.start();
        UsageContext context = new UsageContext(SCREENS, "amc.user");
        ApplicationStub application = ApplicationStub.fromServer(context.toContextualString());
        ChmiAccess.setChmiControllerInstance(application);
        ChmiDataRelease release = application.getCurrentDataRelease();
        System.out.println("Current data release: " + release.getCuaMajorDataRelease().getId() + " "
                + release.getCuaMajorDataRelease().getLevel());

        run(new InitializationTask(context, new Profile(List.of("fua.CreateAUP", "fua.ModifyAUP", "fua.ExportAUP"))));
        CiamAccessManager access = (CiamAccessManager) SCREENS.last("setAccessManager").get(1);
        UnitHeader amc = access.getOwnUnit();

        // the AUP day runs from 06:00 to 06:00 the next day
        DateTime start = TIME.parseObject(args[0] + " 06:00");
        Period day = new Period();
        day.setStart(start);
        day.setEnd(DateUtil.getDayAfter(start));
        run(new AupCreationTask(context, amc, day, AupCreationMode.EMPTY, null));
        EditableAup editable = (EditableAup) SCREENS.last("aupCreated").get(0);

        // the user picks the first RSA the AMC may allocate and confirms the allocation dialog as it is
        SCREENS.answer(ScreensStub.ACCEPT);
        run(new AupAddRsaTask(context, editable, List.of(editable.getAvailabilities()[0]), SCREENS, start, true,
                null, application));
        System.out.println("   the edition screen now shows " + show(editable));

        run(new AupSaveTask(context, amc, editable, false, null));
        EditableAup saved = (EditableAup) SCREENS.last("displayAup").get(0);
        @SuppressWarnings("unchecked")
        List<ChmiMergedCdrAllocation> merged = (List<ChmiMergedCdrAllocation>) SCREENS.last("displayMergeResult").get(0);

        UnitHeader[] amcs = {amc};
        run(new QueryAupTask(context, "06:00", amcs, new UnitHeader[0], amcs, new UnitHeader[0], access, null));
        // the query screen it opened runs the query for the AUP day
        run(new AupQueryByAmcTask<>(context, release, Set.of(amc), day, false, null));

        SCREENS.answer(new File(args[1]));
        run(new AupExportTask(context, saved.getAup(), true, merged, null));
        File file = new File(args[1]);
        System.out.println("Export file " + file.getAbsolutePath() + ":");
        System.out.print(Files.readString(file.toPath()));
    }

    /** Runs a task and prints how it ended and what the screens were handed meanwhile. */
    private static void run(AbstractTask<?> task) {
        int from = SCREENS.calls.size();
        task.execute();
        System.out.println("== " + task.getClass().getSimpleName() + " \"" + task.getName() + "\": " + task.getStatus()
                + (task.getStatusMessage() == null ? "" : " (" + task.getStatusMessage() + ")"));
        for (ScreensStub.Call call : new ArrayList<>(SCREENS.calls.subList(from, SCREENS.calls.size()))) {
            System.out.println("   " + call.name + ": " + show(call.args));
        }
    }

    /** A readable form of what a screen was handed. */
    private static String show(Object o) {
        if (o instanceof EditableAup e) {
            return show(e.getAup());
        } else if (o instanceof AbstractAup a) {
            StringBuilder s = new StringBuilder("AUP " + a.getBid() + " " + a.getStatus() + " " + show(a.getValidity()));
            for (AupState state : a.getStates()) {
                s.append("\n      AMC ").append(show(state.getAmcId())).append(" ").append(show(state.getPeriod()));
                for (RsaAllocation rsa : state.getRsas()) {
                    s.append("\n        ").append(show(rsa));
                }
                for (CdrAllocation cdr : state.getImplicitCdrs()) {
                    s.append("\n        ").append(show(cdr));
                }
            }
            return s.toString();
        } else if (o instanceof RsaAllocation r) {
            return "RSA " + show(r.getRsa()) + " " + show(r.getStartTime()) + "-" + show(r.getEndTime()) + " "
                    + show(r.getFlRange());
        } else if (o instanceof CdrAllocation c) {
            return "CDR " + show(c.getRoute()) + " " + show(c.getFromPoint()) + "-" + show(c.getToPoint()) + " "
                    + c.getCdrCategory() + " " + show(c.getStartTime()) + "-" + show(c.getEndTime()) + " "
                    + show(c.getFlRange()) + " for " + show(c.getRsas());
        } else if (o instanceof ChmiMergedCdrAllocation m) {
            return "\n      merged " + show(m.getMergeResult());
        } else if (o instanceof AupQueryResult q) {
            return "AUPs " + show(q.getAups());
        } else if (o instanceof AupHeader h) {
            return h.getBusinessId() + " " + h.getStatus() + " of " + show(h.getAmcId());
        } else if (o instanceof EnvObjectHeader h) {
            return h.getBusinessId();
        } else if (o instanceof QueryByUnitModel q) {
            return q.getMode() + " " + show(q.getSelectedAmcs()) + " " + show(q.getQueryPeriod());
        } else if (o instanceof CiamAccessManager m) {
            return "AMC user of " + show(m.getOwnUnit()) + ", may create " + m.canCreateAup();
        } else if (o instanceof ValidationReport v) {
            return "report " + (v.getErrors() == null ? 0 : v.getErrors().length) + " items";
        } else if (o instanceof Period p) {
            return show(p.getStart()) + "/" + show(p.getEnd());
        } else if (o instanceof DateTime d) {
            return TIME.format(d);
        } else if (o instanceof AltitudeRange r) {
            return "FL" + r.getMin().getValue() + "-" + r.getMax().getValue();
        } else if (o instanceof UsageContext c) {
            return c.toContextualString();
        } else if (o instanceof Object[] array) {
            return show(Arrays.asList(array));
        } else if (o instanceof Collection<?> c) {
            return c.stream().map(CiamExample::show).collect(Collectors.joining(", ", "[", "]"));
        }
        return String.valueOf(o);
    }
}
