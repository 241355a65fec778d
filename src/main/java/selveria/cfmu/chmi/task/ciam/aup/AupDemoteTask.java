/*
 * Demotes an AUP or UUP through the CUA service and then reopens the server copy in the edition
 * controller. doExecute first requires a current data release and numbers the statements. If the
 * status is INTENT or DRAFT, it saves the AUP before demoting, and the validation report from that
 * save decides what happens next. Without save errors it demotes, then fetches the editable copy,
 * carries the implicit CDR indexes across and displays it. With save errors it shows the merged
 * CDRs and the validation report instead. Last, a timestamp error in the report causes the server
 * copy to be reloaded.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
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
import selveria.cfmu.cua.domain.env.BooleanStatus;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.util.List;

public class AupDemoteTask extends AbstractTask<AupEditionControllerStub> {
    /**
     * Unit header passed to both the preliminary update and the demote calls.
     */
    private final UnitHeader amc;

    private final EditableAup editableAup;

    /**
     * Only together with an Aup instance whose header is not an update does this select
     * demoteForAmc over demote.
     */
    private final boolean isAmc;

    /**
     * Used only when a validation report is displayed after a failed preliminary save.
     */
    private AupGroup aupGroup = null;

    public AupDemoteTask(UsageContext context, UnitHeader amc, EditableAup editableAup,
            boolean isAmc, AupGroup aupGroup) {
        // The task name depends on the runtime type, for example an Aup gives "Demote AUP" and any
        // other AbstractAup gives "Demote UUP".
        super(context, "Demote " + (editableAup.getAup() instanceof Aup ? "AUP" : "UUP"));
        this.amc = amc;
        this.editableAup = editableAup;
        this.isAmc = isAmc;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        AbstractAup aup = this.editableAup.getAup();

        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // Number the statements before the preliminary save
        CiamUtil.numberAupStatements(aup);
        // Stays null when no preliminary save runs, that is for any status other than INTENT or
        // DRAFT, and is still passed to the timestamp check at the end.
        ValidationReport report = null;
        boolean saveErrors = false;
        AupStatus previousStatus = aup.getStatus();
        // Only INTENT and DRAFT AUPs are saved first; other states go straight to the demote call
        // with saveErrors still false.
        if (previousStatus == AupStatus.INTENT || previousStatus == AupStatus.DRAFT) {
            // Preliminary save while the AUP is still in INTENT or DRAFT state
            report = CuaServiceProvider.update(this.getContextualString(), ChmiAccess
                    .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    this.amc, aup);
            saveErrors = CiamUtil.isErrors(report);
        }

        if (!saveErrors) {
            // No errors in state
            BooleanStatus status = null;
            if (isAmc && aup instanceof Aup && !CiamUtil.createAupHeader(aup).getUpdate()) {
                status = CuaServiceProvider.demoteForAmc(this.getContextualString(), ChmiAccess
                        .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                        this.amc, CiamUtil.createAupHeader(aup));
            } else {
                status = CuaServiceProvider.demote(this.getContextualString(), ChmiAccess
                        .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                        this.amc, CiamUtil.createAupHeader(aup));
            }

            // A false status ends the task here, so the editable copy is not fetched and the
            // timestamp check is not reached.
            if (!status.getStatus()) {
                this.displayError("Error", "Unable to demote AUP", "");
                this.setStatusFinishedError(null);
                return;
            }
        }

        // Then close edition, reselecting AUP
        if (!saveErrors) {
            // This local shadows the field; the field still holds the copy the task was built
            // with.
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(this.getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease()
                            .getCuaMajorDataRelease(), CiamUtil.createAupHeader(aup));
            //Track Indexes
            if (aup.getStates() != null && editableAup != null && editableAup.getAup() != null
                    && editableAup.getAup().getStates() != null
                    && aup.getStates().length == editableAup.getAup().getStates().length) {
                // States are paired by position, so copying only happens when both arrays exist
                // and have the same length.
                for (int i=0; i<aup.getStates().length;i++) {
                    AupState oldState = aup.getStates()[i];
                    AupState newState = editableAup.getAup().getStates()[i];
                    // Bounded by the shorter implicit CDR array, for example 3 old and 2 new
                    // copies the indexes at positions 0 and 1.
                    for (int j = 0; j<oldState.getImplicitCdrs().length && j<newState.getImplicitCdrs().length;j++) {
                        newState.getImplicitCdrs()[j].setIndex(oldState.getImplicitCdrs()[j].getIndex());
                    }
                }
            }

            this.getResponsibleController().displayAup(editableAup, false);
        } else {
            // Errors in state
            // Obtain CDRs
            List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);

            // Merge CDRs immediately
            List<ChmiMergedCdrAllocation> mergeResults = CiamQueryTaskHelper.mergeCdrs(getContext(),
                    cdrs, CiamUtil.getFuaServiceContext(this.editableAup.getAup()));
            this.getResponsibleController().displayMergeResult(mergeResults, cdrs);

            this.getResponsibleController().displayValidationReport(report, this.aupGroup);
            this.setStatusFinishedError(null);
            this.displayMessage(this.getName() + "Preliminary save action failed due to errors");
        }

        // Check for Time Stamp Conflict
        if (CiamUtil.isTimeStampError(report)) {
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(this.getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease()
                            .getCuaMajorDataRelease(), CiamUtil.createAupHeader(aup));
            this.getResponsibleController().displayAup(editableAup, false);
        }
    }
}
