/*
 * Tests the AUP import task against an in-memory server. Helpers write import files in the
 * backslash-separated row format, queue the user's answers on the screens recorder, run the task
 * on an editable AUP, and flatten a plan's allocations into sorted text lines for comparison. One
 * test round-trips an exported file into a fresh server. The others check which rows the import
 * report rejects, how linked CDRs are taken with or without expansion, which release routes are
 * retrieved in, and which file-level problems stop or cancel the import. Answers must be queued
 * before the task runs, in the order the task asks for them.
 */
package selveria.cfmu.chmi.task.ciam.aup.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.ciam.model.ImportReport;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.aup.AupSaveTask;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.client.ClientContext;
import selveria.cfmu.cua.client.CuaConnectionRegistry;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.server.EnvironmentData;
import selveria.cfmu.cua.server.InMemoryCuaServer;

/** Import an AUP from the file the user chooses. */
public class AupImportTaskTest extends CiamTaskTestBase {

    /**
     * Day of month and time only: the plans tested span one day from 06:00 to 06:00, so this is
     * enough to tell a time on the first day from the same time on the next.
     */
    private static final DateTimeFormat TIME = new DateTimeFormat("dd HH:mm");

    /**
     * Index row whose AMC and validity period match the AUP from newAup(). Tests derive
     * mismatching files from it by replacing SVAMCN or the 06:00:00 times.
     */
    private static final String INDEX = "ROW1 = |0|AUP|15/12/2026 06:00:00|16/12/2026 06:00:00||SVAMCN||||";

    /** Runs the import as the edition screen does, the user choosing the file, then giving the answers. */
    private AupImportTask importInto(EditableAup aup, File file, Object... answers) {
        // The file answer is queued first, because the task asks for the file before any prompt.
        // The remaining answers then go to its prompts in order, such as whether to expand linked
        // CDRs.
        screens.answer(file);
        screens.answer(answers);
        // The task edits the AUP's plan and availabilities in place, which is why tests read
        // results from aup.getAup() afterwards.
        return run(new AupImportTask(context, aup.getAup(), aup.getAvailabilities(), "06:00", application));
    }

    /** An import file of the given lines, '|' standing for the backslash. */
    private static File file(String... lines) throws Exception {
        // A fresh temporary file per call, deleted when the JVM exits, so one test can build
        // several files without them clashing.
        File file = File.createTempFile("aup-import", ".txt");
        file.deleteOnExit();
        // Each '|' becomes a backslash, which keeps the Java literals free of escaped backslashes.
        // The trailing newline ends the last row.
        Files.writeString(file.toPath(), String.join("\n", lines).replace('|', '\\') + "\n");
        return file;
    }

    /** The RSA allocations (with their FUA restrictions, groups as their members) and CDRs of a plan. */
    private static List<String> content(AbstractAup aup) {
        // Lines are collected from every state and sorted at the end, so a comparison depends only
        // on which allocations exist, not on their order.
        List<String> lines = new ArrayList<>();
        for (AupState state : aup.getStates()) {
            for (RsaAllocation rsa : state.getRsas()) {
                StringBuilder line = new StringBuilder("RSA " + rsa.getRsa().getBusinessId() + " " + period(rsa.getStartTime(), rsa.getEndTime())
                        + " " + rsa.getFlRange().getMin().getValue() + "-" + rsa.getFlRange().getMax().getValue() + " " + ids(rsa.getFirUirIds()));
                for (FuaRestriction fua : rsa.getFuaRestrictions()) {
                    // A restriction with no children is its own leaf, while a group is replaced by
                    // its children, so a group and its listed members compare the same. The + or -
                    // suffix is the activate flag.
                    for (FuaRestriction leaf : fua.getChildren().length == 0 ? new FuaRestriction[] {fua} : fua.getChildren()) {
                        line.append(" ").append(leaf.getFuaRestrictionOrGroup().getBusinessId()).append(leaf.getActivate() ? "+" : "-");
                    }
                }
                lines.add(line.toString());
            }
            // Implicit and manual CDRs are walked in one loop. The array is compared by identity
            // with getManualCdrs() to label each line manual or linked.
            for (CdrAllocation[] cdrs : new CdrAllocation[][] {state.getImplicitCdrs(), state.getManualCdrs()}) {
                for (CdrAllocation cdr : cdrs) {
                    lines.add((cdrs == state.getManualCdrs() ? "manual " : "linked ") + cdr.getRoute().getBusinessId() + " "
                            + cdr.getFromPoint().getBusinessId() + "-" + cdr.getToPoint().getBusinessId() + " " + cdr.getCdrCategory() + " "
                            + period(cdr.getStartTime(), cdr.getEndTime()) + " " + cdr.getFlRange().getMin().getValue() + "-"
                            + cdr.getFlRange().getMax().getValue() + " " + ids(cdr.getFirUirIds()) + " for " + ids(cdr.getRsas()));
                }
            }
        }
        // Natural string order puts uppercase "RSA" lines before "linked" lines, and those before
        // "manual" lines.
        lines.sort(null);
        return lines;
    }

    private static String period(Object start, Object end) {
        return TIME.format(start) + "/" + TIME.format(end);
    }

    /**
     * Business ids in array order, printed as a list such as [SVFIR], or [] when there are none.
     */
    private static String ids(selveria.cfmu.airspace.iem.AirspaceHeader[] headers) {
        List<String> ids = new ArrayList<>();
        for (selveria.cfmu.airspace.iem.AirspaceHeader header : headers) {
            ids.add(header.getBusinessId());
        }
        return ids.toString();
    }

    @Test
    public void exportedFileImportedIntoAnEmptyAupOfTheSameDayGivesBackItsAllocations() throws Exception {
        EditableAup saved = savedAup("SVTRA10");
        // The expected content is captured from the saved plan before export, and is later
        // compared with what the import produces.
        List<String> exported = content(server.getFuaService().getPlans().get(0));
        File file = File.createTempFile("aup-roundtrip", ".txt");
        file.deleteOnExit();
        // Here the file answer is the export destination, taken by the export task's file choice.
        screens.answer(file);
        new AupExportTask(context, saved.getAup(), true, null, null).execute();

        server = InMemoryCuaServer.start(); // another workspace: the day has no AUP yet
        EditableAup empty = newAup();
        AupImportTask task = importInto(empty, file, PromptChoices.OK); // expand the linked CDRs: yes
        // Plans are read back from the new server after saving, so get(0) below is the imported
        // plan, not the exported one.
        new AupSaveTask(context, unit("SVAMCN"), empty, false, null).execute();

        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        // The exported plan carries both CDRs linked to SVTRA10 over its whole period and level
        // band.
        assertEquals(List.of("RSA SVTRA10 15 06:00/16 06:00 95-245 [] SVR10A+ SVR10B+",
                "linked UL602 ERVIN-BORKA TWO 15 06:00/16 06:00 95-245 [] for [SVTRA10]",
                "linked UN851 ALDEN-BORKA TWO 15 06:00/16 06:00 95-245 [] for [SVTRA10]"), exported);
        assertEquals(exported, content(server.getFuaService().getPlans().get(0)));
        // An import with no rejected rows shows no report.
        assertNull(screens.last("displayImportReport"));
    }

    /**
     * ROW1 names SVXX1, which the tests expect to be rejected as unknown. ROW2 is a known area
     * with a FIR, a remark and levels 000-150.
     */
    private static final String[] AREAS = {"[AREAS]", "NROWS = 2",
            "ROW1 = |SVXX1|095|245|15/12/2026|08:00:00|15/12/2026|12:00:00||SVAMCN|||0||FALSE|",
            "ROW2 = |SVTSA21|000|150|15/12/2026|08:00:00|16/12/2026|02:00:00||SVAMCN|SVFIR|night|0||FALSE|"};

    /**
     * ROW1 gives UN851 with points the tests expect not to be found on its track. ROW2 is a manual
     * CDR on UM310. ROW3 and ROW4 are linked to SVTSA21 and SVXX1, and ROW4 is rejected along with
     * its unknown area.
     */
    private static final String[] ROUTES = {"[ROUTES]", "NROWS = 4",
            "ROW1 = |UN851|ERVIN|BORKA|095|245|15/12/2026|06:00:00|16/12/2026|06:00:00|||O|SV|SV|0|0|1|FALSE||Y|CDR2|U|BLANK",
            "ROW2 = |UM310|GERDA|CIRUS|100|200|15/12/2026|10:00:00|15/12/2026|11:00:00|SVUIR||O|SV|SV|0|0|1|FALSE||Y|CDR2|U|BLANK",
            "ROW3 = |UN851|BORKA|CIRUS|000|150|15/12/2026|09:00:00|15/12/2026|10:00:00||||SV|SV|0|1|2|FALSE||Y|CDR1|A|SVTSA21",
            "ROW4 = |UL602|ERVIN|BORKA|095|245|15/12/2026|08:00:00|15/12/2026|12:00:00||||SV|SV|0|0|1|FALSE||Y|CDR2|A|SVXX1"};

    /**
     * Sections are written in the order index, areas, routes, then any extra sections such as
     * [FUA_RS].
     */
    private static File importFile(String index, String... more) throws Exception {
        List<String> lines = new ArrayList<>(List.of("[INDEX]", "NROWS = 1", index));
        lines.addAll(List.of(AREAS));
        lines.addAll(List.of(ROUTES));
        lines.addAll(List.of(more));
        return file(lines.toArray(new String[0]));
    }

    @Test
    public void importReportListsTheRejectedRowsAndTheRestIsImported() throws Exception {
        EditableAup aup = newAup();
        // The [FUA_RS] row deactivates SVR10A, which then shows as SVR10A- on the imported RSA.
        AupImportTask task = importInto(aup, importFile(INDEX, "[FUA_RS]", "NROWS = 1", "ROW1 = |2|SVR10A|FALSE|"), PromptChoices.OK);

        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        ImportReport report = (ImportReport) screens.last("displayImportReport").get(0);
        List<String> rejected = new ArrayList<>();
        for (ImportReport.NotImportedStatement row : report.getNotImportedStatements()) {
            rejected.add(row.getLineNumber() + " " + row.getErrorMessage() + ": " + row.getExtraInfo());
        }
        // Rejections are keyed by section and row. The three failures do not stop the valid rows
        // from being imported.
        assertEquals(List.of("[AREAS][ROW1] Area id not known: No availability for this RSA Id : SVXX1",
                "[ROUTES][ROW1] Route id not known: Start and/or end points (ERVIN, BORKA) could not be found in the route track of UN851",
                "[ROUTES][ROW4] Route linked to unknown RSA: CDR linked to unknown RSA: SVXX1"), rejected);
        // the known area with its FIR, remark and FUA restriction; its linked CDR expanded over the file's; the manual CDR
        assertEquals(List.of("RSA SVTSA21 15 08:00/16 02:00 0-150 [SVFIR] SVR10A-",
                "linked UN851 BORKA-CIRUS ONE 15 08:00/16 02:00 0-150 [SVFIR] for [SVTSA21]",
                "manual UM310 GERDA-CIRUS TWO 15 10:00/15 11:00 100-200 [SVUIR] for []"), content(aup.getAup()));
        // The remark column of the area row lands on the first RSA of the first state.
        assertEquals("night", aup.getAup().getStates()[0].getRsas()[0].getRemark());
    }

    @Test
    public void withoutExpansionTheFileCdrsAreTakenAsTheyAreAndRestrictionsComeFromTheEnvironment() throws Exception {
        EditableAup aup = newAup();
        importInto(aup, importFile(INDEX), PromptChoices.NO); // expand the linked CDRs: no; no [FUA_RS] section
        // Compared with the expanded case, the linked CDR keeps the file's 09:00-10:00 window and
        // empty FIR list. SVR10A stays active, as no restriction row overrides it.
        assertEquals(List.of("RSA SVTSA21 15 08:00/16 02:00 0-150 [SVFIR] SVR10A+",
                "linked UN851 BORKA-CIRUS ONE 15 09:00/15 10:00 0-150 [] for [SVTSA21]",
                "manual UM310 GERDA-CIRUS TWO 15 10:00/15 11:00 100-200 [SVUIR] for []"), content(aup.getAup()));
    }

    @Test
    public void routesAreRetrievedInTheReleaseOfTheirStateAndARouteNotRetrievedRejectsItsRow() throws Exception {
        List<String> retrieved = new ArrayList<>();
        // The overridden retrieval records each route and release asked for, and returns an empty
        // result for UN851, so the task meets a route it cannot retrieve.
        server = new InMemoryCuaServer(EnvironmentData.load()) {
            @Override
            public MethodResult<Route> retrieveRt(DataRelease release, RouteHeader uid, ClientContext ctx) {
                retrieved.add(uid.getBusinessId() + " " + release.getId());
                // UN851 is not retrieved
                return "UN851".equals(uid.getBusinessId()) ? new MethodResult<>(null) : super.retrieveRt(release, uid, ctx);
            }
        };
        // Registered so that the task's retrievals reach this overriding server.
        CuaConnectionRegistry.register(server);
        // 2026-12-24 00:00 starts an AIRAC cycle: the AUP of 12-23 has a state before midnight and one after
        EditableAup aup = createAup(unit("SVAMCN"), PeriodHelper.createPeriod(utc("2026-12-23T06:00:00Z"), utc("2026-12-24T06:00:00Z")),
                AupCreationMode.EMPTY, null);
        // The UM310 row crosses midnight into the second state, while the UN851 row lies wholly in
        // the first.
        AupImportTask task = importInto(aup, file("[INDEX]", "NROWS = 1", "ROW1 = |0|AUP|23/12/2026 06:00:00|24/12/2026 06:00:00||SVAMCN||||",
                "[AREAS]", "NROWS = 0", "[ROUTES]", "NROWS = 2",
                "ROW1 = |UM310|GERDA|CIRUS|100|200|23/12/2026|22:00:00|24/12/2026|02:00:00|||O|SV|SV|0|0|1|FALSE||Y|CDR2|U|BLANK",
                "ROW2 = |UN851|BORKA|CIRUS|100|200|23/12/2026|08:00:00|23/12/2026|10:00:00|||O|SV|SV|0|0|1|FALSE||Y|CDR2|U|BLANK"),
                PromptChoices.OK);

        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        // the half before midnight in the release in force, from which the route is kept for the other half
        assertEquals(List.of("UM310 DR2612", "UN851 DR2612"), retrieved);
        // UM310 is split at midnight into one manual CDR per state: 22:00-00:00 and 00:00-02:00.
        assertEquals(List.of("manual UM310 GERDA-CIRUS TWO 23 22:00/24 00:00 100-200 [] for []",
                "manual UM310 GERDA-CIRUS TWO 24 00:00/24 02:00 100-200 [] for []"), content(aup.getAup()));
        // The UN851 row is the only rejection, reported with the route-track message.
        ImportReport.NotImportedStatement rejected = ((ImportReport) screens.last("displayImportReport").get(0)).getNotImportedStatements().get(0);
        assertEquals("[ROUTES][ROW2] Start and/or end points (BORKA, CIRUS) could not be found in the route track of UN851",
                rejected.getLineNumber() + " " + rejected.getExtraInfo());
    }

    @Test
    public void fileLevelErrorsCancelledChoiceAndNoDataReleaseAreReportedAndLeaveTheAupUnchanged() throws Exception {
        EditableAup aup = newAup();
        File good = importFile(INDEX);
        // A copy of the good file with an invalid altitude, used at the end to test the offer of
        // another file.
        File malformed = file(Files.readString(good.toPath()).replace("|000|150|".replace('|', '\\'), "|0X0|150|".replace('|', '\\')));

        // Every step below reuses the same AUP, so each check that it stays empty also relies on
        // the earlier steps having imported nothing.
        AupImportTask task = importInto(aup, importFile(INDEX.replace("SVAMCN", "SVAMCS")), PromptChoices.OK);
        assertEquals(ProcedureStatus.ERROR, task.getStatus());
        // An AMC mismatch ends in error without a prompt. The message text is the fourth argument
        // of notifyMessage.
        assertEquals(List.of("The AMC of the file differs from the AMC of the AUP"), screens.last("notifyMessage").subList(3, 4));

        // A period mismatch asks whether to import anyway, and the second answer, NO, cancels.
        task = importInto(aup, importFile(INDEX.replace("06:00:00", "07:00:00")), PromptChoices.OK, PromptChoices.NO);
        assertEquals(ProcedureStatus.CANCELLED, task.getStatus());
        assertEquals("The validity period of the file differs from the AUP period, import anyway?", screens.last("notifyMessage").get(3));
        assertEquals(List.of("Import AUP cancelled"), screens.last("displayMessage"));

        // Marks the call count so that only calls made after this point are checked.
        int calls = screens.calls.size();
        importInto(aup, null); // the user cancels the file choice: nothing asked, nothing imported
        assertEquals("[selectImportFile[]]", screens.calls.subList(calls, screens.calls.size()).toString());
        assertEquals(List.of(), content(aup.getAup()));

        application.setCurrentDataRelease(null);
        // Run with no answers queued, and it must still end in error.
        task = run(new AupImportTask(context, aup.getAup(), aup.getAvailabilities(), "06:00", application));
        assertEquals(ProcedureStatus.ERROR, task.getStatus());
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        assertEquals(List.of(), content(aup.getAup()));
        // The release serving DAY is restored so that the later imports can run.
        application.setCurrentDataRelease(application.getDataRelease(DAY.getStart()));

        // a route row with a one-character point fails the whole file, and the user takes no other
        File shortPoint = file(Files.readString(good.toPath()).replace("|GERDA|".replace('|', '\\'), "|G|".replace('|', '\\')));
        // After OK, the NO declines the offer of another file, which cancels the task.
        assertEquals(ProcedureStatus.CANCELLED, importInto(aup, shortPoint, PromptChoices.OK, PromptChoices.NO).getStatus());
        assertEquals("Invalid file format: The length of the point identifier G must contain at least 2 characters, select another file ?",
                screens.last("notifyMessage").get(3));

        // a malformed row fails the whole file: the user is offered another file, and takes the good one
        task = importInto(aup, malformed, PromptChoices.OK, PromptChoices.OK, good);
        // The queued answers lead the task through the offer of another file, and the good file is
        // taken as the replacement.
        assertEquals("Invalid file format: Invalid altitude format: 0X0, select another file ?", screens.last("notifyMessage").get(3));
        assertEquals(ProcedureStatus.SUCCESS, task.getStatus());
        assertTrue(content(aup.getAup()).get(0).startsWith("RSA SVTSA21 15 08:00/16 02:00"));
    }
}
