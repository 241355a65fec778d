/*
 * Saves the edited repetitive RSA and CDR statements of one AMC unit. Each entry of the container
 * maps a statement to its edition status, and that status picks an update, remove or create call
 * against the current major data release. Errors from every call are gathered into one validation
 * report. If the report has errors, it is shown and the task ends in error. Otherwise any warnings
 * are shown and the saved repetitives are queried again and redisplayed. In both cases the AUP is
 * refreshed at the end, and a current data release must exist before the loop starts.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupType;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.ciam.model.RepetitiveEditionStatus;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.env.BooleanStatus;
import selveria.cfmu.cua.domain.env.EnvObjectType;
import selveria.cfmu.cua.domain.env.common.ValidationClassification;
import selveria.cfmu.cua.domain.env.common.ValidationContext;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>RepSaveTask</code> implements the background task for saving
 * RSA/CDR.
 * 
 *  
 */

public class RepSaveTask extends AbstractTask<RepEditionControllerStub> {

    /**
     * Unit whose repetitives are saved; its uid becomes the report uid, and it is passed to every
     * service call and to the final re-query.
     */
    private final UnitHeader amc;
    /**
     * Holds the statements to save, each mapped to the edition status that decides which service
     * call it gets.
     */
    private final RepetitiveContainer container;
    /**
     * Only passed on to the controller when the validation report is displayed.
     */
    private AupGroup aupGroup = null;

    /**
     * Construct a <code>RepSaveTask</code> instance.
     * 
     */
    public RepSaveTask(final UsageContext context, final UnitHeader amc, final RepetitiveContainer container,
            AupGroup aupGroup) {
        super(context, "Save Repetitives");
        this.amc = amc;
        this.container = container;
        this.aupGroup = aupGroup;
    }

    /**
     * Execute the task.
     * 
     * @throws ServiceException If the operation cannot be completed.
     */
    protected void doExecute() throws ServiceException {
        // Checked once before any service call, because the loop reads the data release again for
        // every statement.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // A single report covers the whole batch; its type is set to REP_RSA even when it carries
        // CDR errors.
        ValidationReport report = new ValidationReport();
        report.setType(EnvObjectType.REP_RSA);
        report.setUid(amc.getUid());

        // Errors are collected rather than thrown, so a failing statement does not stop the
        // remaining ones from being saved.
        List<ValidationReportItem> errors = new ArrayList<ValidationReportItem>();

        // now perform, for each object, the required operation
        Iterator iter = container.getAllRepetitives().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RepetitiveStatement statement = (RepetitiveStatement) entry.getKey();
            RepetitiveEditionStatus status = (RepetitiveEditionStatus) entry.getValue();

            // create the reference
            RepetitiveAupHeader ref = new RepetitiveAupHeader();
            EnvObjectHeaderHelper.setBusinessId(ref, statement.getBid());
            ref.setUid(statement.getUid());
            // The header is only used for removal; any statement that is not an RSA allocation is
            // tagged as CDR.
            ref.setRepetitiveType(statement instanceof RepetitiveRsaAllocation ? RepetitiveAupType.RSA
                    : RepetitiveAupType.CDR);

            // call Service
            ValidationReport tmpReport = null;
            BooleanStatus tmpStatus = null;
            // Read again for each statement, so every call targets whatever major release is
            // current at that moment.
            DataRelease dr = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease()
                    .getCuaMajorDataRelease();
            // Any status other than these three makes no call, so both results stay null and the
            // statement adds nothing to the report.
            switch (status) {
            case CHANGED: // update an existing object
                // Update and create return a validation report, while removal returns only a
                // boolean status, which is why two result variables exist.
                tmpReport = CuaServiceProvider.updateRepetitive(getContextualString(), dr, amc, statement);
                break;
            case DELETED:
                tmpStatus = CuaServiceProvider.removeRepetitive(getContextualString(), dr, amc, ref);
                break;
            case NEW: // create a new object
                tmpReport = CuaServiceProvider.createRepetitive(getContextualString(), dr, amc, statement);
                break;
            default:
                // do nothing
                break;
            }

            // merge potential errors
            if (tmpReport != null) {
                // Every item from the service report is copied into the shared error list.
                ValidationReportItem[] items = tmpReport.getErrors();
                for (int i = 0; i < items.length; i++)
                    errors.add(items[i]);
            }
            if (tmpStatus != null) {
                // A false removal status carries no detail, so a FATAL item is built here with
                // error code -1, no contexts and a message naming the object.
                if (!tmpStatus.getStatus()) {
                    ValidationReportItem error = new ValidationReportItem();
                    error.setClassification(ValidationClassification.FATAL);
                    error.setErrorCode(-1);
                    error.setErrorContexts(new ValidationContext[0]);
                    StringBuffer msg = new StringBuffer("Unable to delete Repetitive ");
                    if (statement instanceof RepetitiveRsaAllocation) {
                        RepetitiveRsaAllocation source = (RepetitiveRsaAllocation) statement;
                        msg.append("RSA (");
                        msg.append(EnvObjectHeaderHelper.getBusinessId(source.getRsaAllocation().getRsa()));
                        msg.append(")");
                    } else {
                        // Any statement that is not an RSA allocation is cast to a CDR allocation;
                        // the message then reads "Unable to delete Repetitive CDR (route from -
                        // to)", using the business ids of the route and both points.
                        RepetitiveCdrAllocation source = (RepetitiveCdrAllocation) statement;
                        msg.append("CDR (");
                        msg.append(EnvObjectHeaderHelper.getBusinessId(source.getCdrAllocation().getRoute()));
                        msg.append(" ");
                        msg.append(EnvObjectHeaderHelper.getBusinessId(source.getCdrAllocation().getFromPoint()));
                        msg.append(" - ");
                        msg.append(EnvObjectHeaderHelper.getBusinessId(source.getCdrAllocation().getToPoint()));
                        msg.append(")");
                    }
                    error.setErrorMessage(msg.toString());
                    errors.add(error);
                }
            }
        }

        // display report and inform about completion
        report.setErrors(errors.toArray(new ValidationReportItem[errors.size()]));
        // When there are errors, the report is shown, the task is marked as finished in error, and
        // the repetitives are not queried again.
        if (CiamUtil.isErrors(report)) {
            getResponsibleController().displayValidationReport(report, aupGroup);
            setStatusFinishedError(null);
            displayMessage(getName() + " failed due to errors");
        } else {
            // Warnings alone do not block the save: the report is shown and the task is marked
            // with warnings, but the re-display below still runs.
            if (CiamUtil.isWarnings(report)) {
                getResponsibleController().displayValidationReport(report, aupGroup);
                setStatusFinishedWarning(null);
                displayMessage(getName() + " completed with warnings");
            }

            // re-display all saved repetitives
            RepetitiveContainer newContainer = CiamQueryTaskHelper.retrieveRepetitives(getContext(), amc, CiamUtil
                    .getUnlimitedPeriod());
            // The fresh query over an unlimited period replaces the displayed repetitives with
            // what the service now holds.
            getResponsibleController().displayRepetitives(newContainer, false);

        }
        // refresh the AUP
        getResponsibleController().doRefreshAup();
    }
}
