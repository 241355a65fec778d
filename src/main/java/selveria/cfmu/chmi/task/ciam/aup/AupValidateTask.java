/*
 * Validates an AUP or UUP for promotion and shows the outcome on the AUP edition controller. When
 * the report has errors or warnings, the CDRs are merged and shown first, then the report, and the
 * task ends in error or warning status with a message. A clean report passes null as the report.
 */
package selveria.cfmu.chmi.task.ciam.aup;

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
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.util.List;

public class AupValidateTask
  extends AbstractTask<AupEditionControllerStub> {

  private final AbstractAup aup;
  private AupGroup aupGroup = null;

  public AupValidateTask(UsageContext context, AbstractAup aup, AupGroup aupGroup) {
    super(context,
          "Validate " + ((aup instanceof Aup) ? "AUP" : "UUP"));
    this.aup = aup;
    this.aupGroup = aupGroup;
  }

  protected void doExecute() throws ServiceException {
    if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
      throw new ServiceException(
        "No Data Release Available");
    }

    // Statements are numbered in place before validation, so the caller's AUP is modified.
    CiamUtil.numberAupStatements(aup);

    ValidationReport report =
      CuaServiceProvider.validateForPromote(getContextualString(),
                                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                            aup);

    // Errors and warnings follow the same steps and differ only in the final status and message
    // text.
    if (CiamUtil.isErrors(report)) {
      List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);

      List<ChmiMergedCdrAllocation> mergeResults =
        CiamQueryTaskHelper.mergeCdrs(
            getContext(),
            cdrs,
            CiamUtil.getFuaServiceContext(aup));

      // The merged CDRs are shown before the report, with the raw allocations they came from.
      getResponsibleController().
        displayMergeResult(mergeResults, cdrs);
      getResponsibleController().
        displayValidationReport(report, aupGroup);

      setStatusFinishedError(null);

      displayMessage(
          getName() + " failed due to errors");
    } else {
      if (CiamUtil.isWarnings(report)) {
        List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);

        List<ChmiMergedCdrAllocation> mergeResults =
          CiamQueryTaskHelper.mergeCdrs(
              getContext(),
              cdrs,
              CiamUtil.getFuaServiceContext(aup));

        getResponsibleController().
          displayMergeResult(mergeResults, cdrs);
        getResponsibleController().
          displayValidationReport(report, aupGroup);

        setStatusFinishedWarning(null);

        displayMessage(
            getName() + " completed with warnings");
      }
      else {
        // Without issues, no status or message is set here and null is passed to clear the report
        // display.
        getResponsibleController().
          displayValidationReport(null, aupGroup);
      }
    }
  }

}
