/*
 * Releases the AUPs for a single date against the current major data release, using the AUP
 * service context. A missing current data release, a null report or a report with errors each ends
 * execution with a ServiceException, the last two after a warning status is set; otherwise the
 * task is marked successful. Unlike UUP publication, it does not shut its controller down.
 */
package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.controller.ciam.AupQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.Date;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

/**
 * Send AUPs to ME
 */
public class SendAupToAmeTask extends AbstractTask<AupQueryControllerStub> {
    
    //______________________________________________________________________
    // INSTANCE VARIABLES

    /**
     * The date for which AUPs must be published.
     */
    private final Date date;

    //______________________________________________________________________
    // CONSTRUCTION

    /**
     * Constructor.
     *
     * @param date       the publication date
     * @param context    the usage context
     */
    public SendAupToAmeTask(UsageContext context, Date date) {
        super(context, "Release AUPs");
        this.date = date;
    }

    //______________________________________________________________________
    // AbstractTask interface

    protected void doExecute() throws ServiceException {
        // Checked first because the publish call below dereferences the current data release.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }
        
        ValidationReport report = CuaServiceProvider.publish(
                getContextualString(), 
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                date, 
                FuaServiceContext.AUP_CONTEXT);
        
        // A null report is treated as a failure: warning status first, then the exception.
        if (report == null) {
            String msg = getName() + " unexpectedly failed, no report available";
            setStatusFinishedWarning(msg);
            throw new ServiceException(msg);
        }
        
        if (CiamUtil.isErrors(report)) {
            StringBuffer errors = new StringBuffer();
            
            // Every error item's message is listed, one per line, without a level prefix or any
            // classification filter.
            for (ValidationReportItem error : report.getErrors()) {
                errors.append(error.getErrorMessage()).append("\n");
            }
            
            // The text starts with the task name, so it reads "Release AUPs unexpectedly failed:"
            // followed by the collected messages.
            String msg = getName() + " unexpectedly failed:\n" + errors.toString();
            setStatusFinishedWarning(msg);
            throw new ServiceException(msg);
        }
        
        // All went fine...
        setStatusFinishedSuccess(getName() + " request was successful.");
    }
}
