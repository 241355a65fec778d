/*
 * Checks two refusals of the add-to-repetitives task for a user signed in with the modify
 * permission. Naming another AMC's unit ends the task in error with a message naming that unit. A
 * missing current data release is reported, and the repetitive edition is not opened.
 */
package selveria.cfmu.chmi.task.ciam.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;

/** AddToRepetitivesTask's rule: an AMC user adds only to the own AMC's repetitives, and only with a current data release. */
public class AddToRepetitivesTest extends CiamTaskTestBase {

    @Test
    public void otherAmcsRepetitivesAndMissingReleaseAreRefused() throws Exception {
        CiamAccessManager access = signIn("fua.ModifyAUP");

        AddToRepetitivesTask task = run(new AddToRepetitivesTask(context, access, unit("SVAMCS"), List.of(), null));
        assertEquals(ProcedureStatus.ERROR, task.getStatus());
        // The refusal text sits at index 2 of this notifyMessage call, while the missing-release
        // text sits at index 3.
        assertEquals("User cannot edit Repetitives of SVAMCS", screens.last("notifyMessage").get(2));

        application.setCurrentDataRelease(null);
        new AddToRepetitivesTask(context, access, unit("SVAMCN"), List.of(), null).execute();
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        assertNull(screens.last("launchRepetitiveEdition"));
    }
}
