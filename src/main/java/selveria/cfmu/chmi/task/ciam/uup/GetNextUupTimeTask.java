/*
 * Asks the service for the next UUP start times against the current major data release and stores
 * them on the responsible controller, then marks the task successful.
 */
package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.NextUupTimeControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A task which retrieves the next UUP times.
 */
public class GetNextUupTimeTask extends AbstractTask<NextUupTimeControllerStub> {

    /**
     * Constructor.
     * 
     * @param context
     *            the usage context
     */
    public GetNextUupTimeTask(UsageContext context) {
        super(context, "Get Next UUP Time");
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.chmi.task.AbstractTask#doExecute()
     */
    @Override
    protected void doExecute() throws Throwable {
        DataRelease release = ChmiAccess
                .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease();

        // Do query the service
        DateTime[] currentUupTimes = CuaServiceProvider.getNextUupStartTimes(getContextualString(),
                release);

        // Attach the result to the task.
        getResponsibleController().setCurrentNextUupTimes(
                currentUupTimes == null ? new ArrayList<DateTime>() : Arrays.asList(currentUupTimes));

        setStatusFinishedSuccess(getName() + " request was successful.");
    }

}
