/*
 * Publishes the UUPs for a single date against the current major data release, using the UUP
 * service context. doExecute needs a current data release before it calls the CIAM publish
 * service. A missing report, or one with errors, ends the task with a warning status and a
 * ServiceException. On success it marks the task successful and registers a listener so the
 * responsible controller shuts down once its procedure completes with SUCCESS.
 */
package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.controller.ciam.PublishUupTimeControllerStub;
import selveria.cfmu.chmi.model.IProcedureStatusListener;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.Date;
import selveria.cfmu.cua.domain.env.common.ValidationClassification;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

/**
 * Send AUPs to ME publishing the UUPs
 */
public class PublishUupsTask extends AbstractTask<PublishUupTimeControllerStub> {

    //______________________________________________________________________
    // INSTANCE VARIABLES

    private final Date date;

    //______________________________________________________________________
    // CONSTRUCTION

    /**
     * Constructor.
     *
     * @param date       the publication date
     * @param context    the usage context
     */
    public PublishUupsTask(UsageContext context, Date date) {
        super(context, "Publish UUPs");
        this.date = date;
    }

    //______________________________________________________________________
    // AbstractTask interface

    protected void doExecute() throws ServiceException {
        // The current data release is dereferenced again for the publish call, so this check keeps
        // that call from failing on null.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // Same call as the AUP release task, but with UUP_CONTEXT as the service context.
        ValidationReport report = CuaServiceProvider.publish(getContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                date,
                FuaServiceContext.UUP_CONTEXT);

        // The warning status is set before throwing so the task keeps a readable message even
        // though the exception propagates to the caller.
        if (report == null) {
            String msg = getName() + " unexpectedly failed, no report available";
            setStatusFinishedWarning(msg);
            throw new ServiceException(msg);
        }

        if (CiamUtil.isErrors(report)) {
            StringBuffer errors = new StringBuffer();

            // Only WARNING and FATAL items are written, each prefixed by its level and followed by
            // a line break, so a warning "A" and a fatal "B" give "[Warning] A" then "[Error] B";
            // items of any other classification are left out of the message.
            for (ValidationReportItem error : report.getErrors()) {
                if (error.getClassification() == ValidationClassification.WARNING) {
                    errors.append("[Warning] " + error.getErrorMessage()).append("\n");
                } else if (error.getClassification() == ValidationClassification.FATAL) {
                    errors.append("[Error] " + error.getErrorMessage()).append("\n");
                }
            }

            String msg = getName() + " unexpectedly failed:\n" + errors.toString();
            setStatusFinishedWarning(msg);
            throw new ServiceException(msg);
        }

        // All went fine. Shut down the controller once the procedure has succeeded.
        setStatusFinishedSuccess(getName() + " request was successful.");
        
        // Shutdown is deferred to this listener and runs only for ProcedureStatus.SUCCESS; any
        // other status leaves the controller running.
        getResponsibleController().prepareShutdown(new IProcedureStatusListener() {
            public void procedureCompleted(ProcedureStatus status) {
                if (status == ProcedureStatus.SUCCESS) {
                    getResponsibleController().shutdown();
                }
            }
        });        
    }

}
