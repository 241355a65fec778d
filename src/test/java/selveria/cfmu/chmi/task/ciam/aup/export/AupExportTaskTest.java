/*
 * Exports a saved AUP to a text file and compares the file with the expected [INDEX], [AREAS],
 * [ROUTES] and [FUA_RS] sections, each an NROWS count followed by backslash-separated rows. saved
 * builds the AUP through allocateAndSave and keeps, in merged, the merged CDR list the screen last
 * displayed. export queues a temporary file as the file chooser's answer, runs AupExportTask with
 * or without that list and returns the file's text. Line separators are turned into "\n" so the
 * expected strings hold on any platform.
 */
package selveria.cfmu.chmi.task.ciam.aup.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** Export an AUP to the file the user chooses. */
public class AupExportTaskTest extends CiamTaskTestBase {

    /**
     * Set by each saved call, so it holds the merged CDRs of the last AUP saved.
     */
    private List<ChmiMergedCdrAllocation> merged;

    /** Creates the AUP of SVAMCN for DAY, allocates the RSA as the dialog answers (ACCEPT or the slices), saves it. */
    @SuppressWarnings("unchecked")
    private EditableAup saved(String rsaId, RsaAllocation... slices) throws Exception {
        EditableAup editable = newAup();
        // The first availability of rsaId gives the RSA and flight level range every slice reuses.
        List<RsaAllocation> picked = availabilities(editable, rsaId);
        for (RsaAllocation slice : slices) {
            slice.setRsa(picked.get(0).getRsa());
            slice.setFlRange(picked.get(0).getFlRange());
        }
        EditableAup saved = allocateAndSave(unit("SVAMCN"), editable, picked,
                slices.length == 0 ? ScreensStub.ACCEPT : List.of(slices));
        merged = (List<ChmiMergedCdrAllocation>) screens.last("displayMergeResult").get(0);
        return saved;
    }

    private static RsaAllocation slice(String from, String to) {
        RsaAllocation slice = new RsaAllocation();
        // "08:00" becomes 2026-12-15T08:00:00Z.
        slice.setStartTime(utc("2026-12-15T" + from + ":00Z"));
        slice.setEndTime(utc("2026-12-15T" + to + ":00Z"));
        return slice;
    }

    private String export(EditableAup aup, boolean full, List<ChmiMergedCdrAllocation> mergedCdrs) throws Exception {
        File file = File.createTempFile("aup-export", ".txt");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        screens.answer(file);
        assertEquals(ProcedureStatus.SUCCESS,
                run(new AupExportTask(context, aup.getAup(), full, mergedCdrs, null)).getStatus());
        // A failed export stops here on the SUCCESS assertion, before the file is read.
        return Files.readString(file.toPath()).replace(System.lineSeparator(), "\n");
    }

    @Test
    public void fullExportWritesTheAupSectionsFromTheEnvironment() throws Exception {
        EditableAup saved = saved("SVTRA10");

        String file = export(saved, true, merged);

        // An allocation without slices spans the whole day, 06:00 on 15/12 to 06:00 on 16/12.
        String times = "\\15/12/2026\\06:00:00\\16/12/2026\\06:00:00\\";
        assertEquals("[INDEX]\nNROWS = 1\nROW1 = \\0\\AUP\\15/12/2026 06:00:00\\16/12/2026 06:00:00\\\\SVAMCN\\\\\\\\\n\n"
                + "[AREAS]\nNROWS = 1\nROW1 = \\SVTRA10\\095\\245" + times + "RCA\\SVAMCN\\\\\\0\\\\FALSE\\\n\n"
                + "[ROUTES]\nNROWS = 2\n"
                + "ROW1 = \\UL602\\ERVIN\\BORKA\\095\\245" + times + "\\\\O\\SV\\SV\\0\\0\\1\\FALSE\\\\Y\\CDR2\\A\\SVTRA10\n"
                + "ROW2 = \\UN851\\ALDEN\\BORKA\\095\\245" + times + "\\\\O\\SV\\SV\\0\\0\\1\\FALSE\\\\Y\\CDR2\\A\\SVTRA10\n\n"
                + "[FUA_RS]\nNROWS = 2\nROW1 = \\1\\SVR10A\\TRUE\\\nROW2 = \\1\\SVR10B\\TRUE\\\n\n", file);
    }

    @Test
    public void minimalExportAndMergedCdrs() throws Exception {
        // SVTSA21 allocated 08:00-10:00 and 10:00-12:00: its CDR UN851 BORKA-CIRUS twice, merged into one
        EditableAup saved = saved("SVTSA21", slice("08:00", "10:00"), slice("10:00", "12:00"));

        // Exported unmerged: each slice gives its own ROUTES row, and FUA_RS rows are numbered 1
        // and 2.
        String unmerged = export(saved, false, null);
        assertTrue(unmerged, unmerged.contains("[ROUTES]\nNROWS = 2\n"
                + "ROW1 = \\UN851\\BORKA\\CIRUS\\000\\195\\15/12/2026\\08:00:00\\15/12/2026\\10:00:00\\\\\\C\\\\\\0\\0\\0\\FALSE\\\\Y\\CDR1\\A\\SVTSA21\n"
                + "ROW2 = \\UN851\\BORKA\\CIRUS\\000\\195\\15/12/2026\\10:00:00\\15/12/2026\\12:00:00\\"));
        assertTrue(unmerged, unmerged.contains("[FUA_RS]\nNROWS = 2\nROW1 = \\1\\SVR10A\\TRUE\\\nROW2 = \\2\\SVR10A\\TRUE\\\n"));

        // With the merged list the two CDRs of UN851 BORKA-CIRUS become a single row from 08:00 to
        // 12:00.
        String mergedFile = export(saved, true, merged);
        assertTrue(mergedFile, mergedFile.contains("[ROUTES]\nNROWS = 1\n"
                + "ROW1 = \\UN851\\BORKA\\CIRUS\\000\\195\\15/12/2026\\08:00:00\\15/12/2026\\12:00:00\\\\\\C\\SV\\SV\\0\\1\\2\\FALSE\\\\Y\\CDR1\\A\\SVTSA21\n"));
    }

    @Test
    public void cancelledFileChoiceOrNoDataReleaseIsReported() throws Exception {
        EditableAup saved = saved("SVTRA10");

        // No file is queued, so the file choice counts as cancelled and the export reports it.
        AupExportTask cancelled = run(new AupExportTask(context, saved.getAup(), true, null, null)); // no file chosen
        assertEquals(ProcedureStatus.CANCELLED, cancelled.getStatus());
        assertEquals(List.of("Export AUP cancelled"), screens.last("displayMessage"));

        application.setCurrentDataRelease(null);
        // Marks the calls made so far, to look only at those of the next run.
        int calls = screens.calls.size();
        assertEquals(ProcedureStatus.ERROR,
                run(new AupExportTask(context, saved.getAup(), true, null, null)).getStatus());
        assertEquals(MessageLevel.ERROR, screens.last("notifyMessage").get(0));
        // notifyMessage carries the level as argument 0 and the cause as argument 3.
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        // No file chooser was opened: the missing release ends the export before the user is asked
        // for a file.
        assertFalse(screens.calls.subList(calls, screens.calls.size()).toString().contains("selectExportFile"));
    }
}
