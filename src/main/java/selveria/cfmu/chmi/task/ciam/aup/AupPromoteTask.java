/*
 * Promotes an AUP or UUP one step through the CUA service: INTENT becomes DRAFT, DRAFT becomes
 * READY, READY becomes RELEASED, and RELEASED stays unchanged. Before the call, doExecute refuses
 * an AUP with no CDR or RSA statement and refuses a DRAFT with any unconfirmed CDR. It asks for
 * confirmation when an INTENT AUP has not been expanded. On an error report it shows merge results
 * and the report and stops. Otherwise it sets the new status locally, redisplays, retrieves the
 * stored AUP and copies the old implicit CDR indexes onto it.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.util.List;

public class AupPromoteTask extends AbstractTask<AupEditionControllerStub> {

    private final UnitHeader amc;
    private final EditableAup editableAup;
    private AupGroup aupGroup = null;

    public AupPromoteTask(UsageContext context, UnitHeader amc, EditableAup editableAup, AupGroup aupGroup) {
        // An Aup instance gives "Promote AUP"; any other AbstractAup gives "Promote UUP".
        super(context, "Promote " + ((editableAup.getAup() instanceof Aup) ? "AUP" : "UUP"));
        this.amc = amc;
        this.editableAup = editableAup;
        this.aupGroup = aupGroup;
    }

    protected void doExecute() throws ServiceException {

        // Check no empty AUP
        AbstractAup aup = editableAup.getAup();
        // The emptiness check applies only to Aup instances, so an empty UUP passes, and it runs
        // before the data release check.
        if ((aup instanceof Aup) && (CiamUtil.getAllCdrs(aup).size() == 0) && (CiamUtil.getAllRsas(aup).size() == 0)) {
            // Tell user that an empty AUP cannot be promoted
            getResponsibleController().notifyMessage(MessageLevel.ERROR, "Promote AUP", "Empty AUP cannot be promoted, action cancelled", "AUP does not contain any RSA or CDR statement", PromptOptions.OK);
            setStatusCancelled(null);
            return;
        }
        else if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null)
            throw new ServiceException("No Data Release Available");

        AupStatus previousStatus = aup.getStatus();

        // Check remaining CDR flagged as Confirmed
        if (previousStatus == AupStatus.DRAFT) {
            boolean allCdrsConfirmed = true;

            // Stops at the first unconfirmed CDR; an AUP with no CDRs counts as all confirmed.
            for (CdrAllocation cdr : CiamUtil.getAllCdrs(aup)) {
                if (cdr.getConfirmed() == false) {
                    allCdrsConfirmed = false;
                    break;
                }
            }
            if (allCdrsConfirmed == false) {
                getResponsibleController().notifyMessage(MessageLevel.ERROR, "Promote AUP", "Cannot promote", "Not all CDRs have been checked as Confirmed, action cancelled", PromptOptions.OK);
                setStatusCancelled(null);
                return;
            }
        }


        // Only INTENT AUPs are checked; the expanded flag is set by the expand-all task after a
        // successful expansion.
        if ((previousStatus == AupStatus.INTENT) && (aup.getExpanded() == false)) {

            // Warn user that all CDR expansion not yet performed
            if (PromptChoices.OK != getResponsibleController().notifyMessage(MessageLevel.WARNING, "Promote AUP", "Expand all CDRs not performed yet", "CDR expansion should be performed before promoting. Promote anyway?", PromptOptions.YES_NO)) {
                setStatusCancelled(null);
                return;
            }
        }

        // Number statements
        CiamUtil.numberAupStatements(aup);

        // Perform service call
        ValidationReport report = CuaServiceProvider.promote(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), amc, aup);

        // Display validation report, if any
        if (CiamUtil.isErrors(report)) {

            // Merge and display any automatically merged CDR
            List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);
            List<ChmiMergedCdrAllocation> mergeResults = CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(aup));
            getResponsibleController().displayMergeResult(mergeResults, cdrs);

            getResponsibleController().displayValidationReport(report, aupGroup);
            setStatusFinishedError(null);
            displayMessage(getName() + " failed due to errors");
        } else {

            // Warnings do not block promotion: the status still advances as for a clean report,
            // but the task finishes with a warning status.
            if (CiamUtil.isWarnings(report)) {
                // Merge and display any automatically merged CDR
                List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);
                List<ChmiMergedCdrAllocation> mergeResults = CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(aup));
                getResponsibleController().displayMergeResult(mergeResults, cdrs);

                getResponsibleController().displayValidationReport(report, aupGroup);
                setStatusFinishedWarning(null);
                displayMessage(getName() + " completed with warnings");
            }
            // Compute new status
            AupStatus newStatus = previousStatus;
            switch (previousStatus) {
                case DRAFT:
                    newStatus = AupStatus.READY;
                    break;
                case INTENT:
                    newStatus = AupStatus.DRAFT;
                    break;
                case READY:
                    newStatus = AupStatus.RELEASED;
                    break;
                case RELEASED:
                    newStatus = AupStatus.RELEASED; // No action
                    break;
                default:
                    break;
            }
            // The new status is derived locally from the previous one, so the first redisplay
            // shows it before any data is read back.
            editableAup.getAup().setStatus(newStatus);

            // Display AUP with its new status
            getResponsibleController().displayAup(editableAup, false);

            // Retrieve AUP again
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), CiamUtil.createAupHeader(aup));

            // Copy implicit CDR indexes
            if (aup.getStates() != null && editableAup != null && editableAup.getAup() != null &&
                    editableAup.getAup().getStates() != null && aup.getStates().length == editableAup.getAup().getStates().length) {
                for (int i = 0; i < aup.getStates().length; i++) {
                    AupState oldState = aup.getStates()[i];
                    AupState newState = editableAup.getAup().getStates()[i];
                    for (int j = 0; j < oldState.getImplicitCdrs().length && j < newState.getImplicitCdrs().length; j++) {
                        newState.getImplicitCdrs()[j].setIndex(oldState.getImplicitCdrs()[j].getIndex());
                    }
                }
            }

            // Display retrieved AUP
            getResponsibleController().displayAup(editableAup, false);
        }
        // Evaluated after both outcomes, so a timestamp error in either an error or a successful
        // report ends with the stored AUP displayed.
        if (CiamUtil.isTimeStampError(report)) {
            // Retrieve AUP again to refresh timestamp
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), CiamUtil.createAupHeader(aup));
            getResponsibleController().displayAup(editableAup, false);
        }

    }
}
