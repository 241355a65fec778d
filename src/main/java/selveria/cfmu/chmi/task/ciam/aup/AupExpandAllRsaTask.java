/*
 * Saves the given AUP through the CUA service. If that save reports no errors, it asks the service
 * to expand every unallocated RSA over the AUP's validity and attaches the returned CDR
 * allocations to the AUP. doExecute numbers the statements before saving. On an error report it
 * shows the merged CDR results and the validation report, then ends the task in error without
 * expanding. After either branch, a timestamp error in the report causes the stored AUP to be
 * retrieved again and displayed.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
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
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.util.Arrays;
import java.util.List;

/**
 * Execute "Expand All RSA" action
 */
public class AupExpandAllRsaTask extends AbstractTask<AupEditionControllerStub> {

    private final UnitHeader amc;
    private final AbstractAup aup;
    private final AupHeader aupRef;
    private AupGroup aupGroup = null;

    public AupExpandAllRsaTask(UsageContext context, UnitHeader amc, AbstractAup aup, AupGroup aupGroup) {
        super(context, "Expand All RSAs");
        this.amc = amc;
        this.aup = aup;
        // Built once in the constructor and reused for the expansion call and for both retrievals
        // below.
        this.aupRef = CiamUtil.createAupHeader(aup);
        this.aupGroup = aupGroup;
    }

    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null)
            throw new ServiceException("No Data Release Available");

        // Number statements
        CiamUtil.numberAupStatements(aup);

        // Preliminary save
        ValidationReport report = CuaServiceProvider.update(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), amc, aup);
        // Expansion runs only after the save succeeds without errors, so an error report leaves
        // the AUP unexpanded and unflagged.
        if (CiamUtil.isErrors(report)) {

            // Merge and display any automatically merged CDR
            List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);
            List<ChmiMergedCdrAllocation> mergeResults = CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(aup));
            getResponsibleController().displayMergeResult(mergeResults, cdrs);

            // Display validation report and notify user
            getResponsibleController().displayValidationReport(report, aupGroup);
            setStatusFinishedError(null);
            displayMessage(getName() + " Preliminary save action failed due to errors");

        } else {

            // Perform expansion of all unallocated RSAs
            CdrAllocation[] cdrs = CuaServiceProvider.expandAllUnallocatedRsas(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), aupRef, aup.getValidity());
            CiamUtil.attachExpandedCdrsForAllUnallocatedRsas(aup, Arrays.asList(cdrs));
            // The flag is set only on this success path. AupPromoteTask reads getExpanded to warn
            // before it promotes an INTENT AUP that was never expanded.
            aup.setExpanded(true);
            getResponsibleController().editionPerformed();

            // Retrieve AUP again to refresh timestamp
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), aupRef);
            // Only the last-update value is taken from the stored copy; the local AUP object, with
            // its newly attached CDRs, is kept.
            aup.setLastUpdate(editableAup.getAup().getLastUpdate());
        }

        // Checked after both branches, so a timestamp conflict reported by the save replaces the
        // displayed AUP with the stored version.
        if (CiamUtil.isTimeStampError(report)) {
            // Timestamp error => refresh AUP
            EditableAup freshAupData = CuaServiceProvider.retrieveEditable(getContextualString(), ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), aupRef);
            getResponsibleController().displayAup(freshAupData,false);
        }
    }
}
