/*
 * Submits date to the service as the next UUP start time and checks the returned validation
 * report. A missing report or one with errors sets a warning status and throws ServiceException.
 * On success, it asks the controller to prepare shutdown and shuts the controller down only when
 * that procedure reports SUCCESS.
 */
package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.NextUupTimeControllerStub;
import selveria.cfmu.chmi.model.IProcedureStatusListener;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;
import selveria.cfmu.cua.domain.env.process.DataRelease;

/**
 * Set the next UUP time for an airspace orgUnit (AMC).
 */
public class SetNextUupTimeTask extends AbstractTask<NextUupTimeControllerStub> {

    /** Next UUP time to publish */
    private DateTime date;

    /**
     * Constructor.
     * 
     * @param context
     *            useage context
     * @param date
     *            Next UUP time to publish
     */
    public SetNextUupTimeTask(UsageContext context, DateTime date) {
        // date is stored as given and passed to the service without checks.
        super(context, "Set Next UUP Time");
        this.date = date;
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
        ValidationReport report = CuaServiceProvider.setNextUupStartTime(getContextualString(),
                release, date);

        // Handle errors
        if (report == null) {
            // A null report is treated as a failure: a warning status is set first, then the
            // exception is thrown.
            String msg = getName() + " unexpectedly failed, no report available";
            setStatusFinishedWarning(msg);

            throw new ServiceException(msg);
        }

        // Every error message from the report is joined one per line into the warning and
        // exception text.
        if (CiamUtil.isErrors(report)) {
            StringBuffer errors = new StringBuffer();

            for (ValidationReportItem error : report.getErrors()) {
                errors.append(error.getErrorMessage()).append("\n");
            }

            String msg = getName() + " unexpectedly failed:\n" + errors.toString();
            setStatusFinishedWarning(msg);

            throw new ServiceException(msg);
        }

        setStatusFinishedSuccess(getName() + " request was successful.");
        // The listener calls shutdown only for ProcedureStatus.SUCCESS; any other status leaves
        // the controller running.
        getResponsibleController().prepareShutdown(new IProcedureStatusListener() {
            public void procedureCompleted(ProcedureStatus status) {
                if (status == ProcedureStatus.SUCCESS) {
                    getResponsibleController().shutdown();
                }
            }
        });
    }

}
