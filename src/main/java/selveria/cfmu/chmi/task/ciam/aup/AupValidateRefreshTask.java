/*
 * Validates an AUP or UUP for promotion and passes the report to a warning and error list
 * controller. Every outcome marks the task successful. Only the argument changes: the report when
 * it has errors or warnings, otherwise null.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.WarningErrorListControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

public class AupValidateRefreshTask
  extends AbstractTask<WarningErrorListControllerStub> {

  private final AbstractAup aup;

  public AupValidateRefreshTask(UsageContext context, AbstractAup aup, AupGroup aupGroup) {
    super(context,
          "Validate " + ((aup instanceof Aup) ? "AUP" : "UUP"));
    this.aup = aup;

  }

  /**
   * Fails with ServiceException when there is no current data release, before the AUP is touched.
   */
  protected void doExecute() throws ServiceException {
    if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
      throw new ServiceException(
        "No Data Release Available");
    }

    // Statements are numbered in place on the given AUP before validation, so the caller's object
    // is modified.
    CiamUtil.numberAupStatements(aup);

    ValidationReport report =
      CuaServiceProvider.validateForPromote(getContextualString(),
                                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                            aup);

    // Errors still end in success status, because the task reports on validation rather than
    // failing because of it.
    if (CiamUtil.isErrors(report)) {
      setStatusFinishedSuccess(null);

      getResponsibleController().
        displayValidationReport(report);
    } else {
      if (CiamUtil.isWarnings(report)) {
        setStatusFinishedSuccess(null);

        getResponsibleController().
          displayValidationReport(report);
      }
      else {
        // Passing null tells the controller that no issues were found.
        setStatusFinishedSuccess(null);
        getResponsibleController().
          displayValidationReport(null);
      }
    }
  }

}
