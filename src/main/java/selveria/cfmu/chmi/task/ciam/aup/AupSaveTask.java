/*
 * Saves an edited AUP or UUP through the service and reacts to the validation report it returns.
 * On errors it merges the CDRs, shows the report and ends in error without reloading. Otherwise it
 * shows any warnings, reloads the saved AUP, points the inherited aup field at it and runs the
 * inherited merge. A timestamp error in the report triggers a further reload and display.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.util.List;

public class AupSaveTask
  extends MergeCdrsTask {

  private final UnitHeader amc;
  private final EditableAup editableAup;
  private AupGroup aupGroup = null;
   
  public AupSaveTask(UsageContext context,
                     UnitHeader amc,
                     EditableAup editableAup, 
                     boolean isFmp, 
                     AupGroup aupGroup) {
    super(context,
          "Save " + ((editableAup.getAup() instanceof Aup) ? "AUP" : "UUP"),
          editableAup.getAup(),
          isFmp,
          aupGroup);
    this.amc = amc;
    this.editableAup = editableAup;
    this.aupGroup = aupGroup;
  }

  protected void doExecute() throws Throwable {
    AbstractAup aup = editableAup.getAup();
    
    if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
      throw new ServiceException(
        "No Data Release Available");
    }
    // Statements are numbered before the update call, so the service receives them numbered.
    CiamUtil.numberAupStatements(aup);

    ValidationReport report =
      CuaServiceProvider.update(getContextualString(),
                                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                amc,
                                aup);

    // On errors the edited copy stays on screen; the CDRs are merged from the unsaved AUP so the
    // display matches what the user submitted.
    if (CiamUtil.isErrors(report)) {

      List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);

      CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(aup));

      getResponsibleController()
        .displayValidationReport(report, aupGroup);

      setStatusFinishedError(null);

      displayMessage(
          getName() + " failed due to errors");

    } else {
      // The warning path sets the warning status but does not return, so the reload and merge
      // below still run.
      if (CiamUtil.isWarnings(report)) {
        List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);

        CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(aup));

        getResponsibleController()
          .displayValidationReport(report, aupGroup);

        setStatusFinishedWarning(null);

        displayMessage(getName() +
            " completed with warnings");
      }

      // The local editable copy is shown first, then replaced on screen by the version retrieved
      // from the service.
      getResponsibleController()
        .displayAup(editableAup, false);

      EditableAup editableAup =
        CuaServiceProvider.retrieveEditable(getContextualString(),
            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                   CiamUtil.createAupHeader(aup));
      getResponsibleController()
        .displayAup(editableAup, false);
      
      // This assigns the inherited field, not the local aup from the top of the method, so
      // super.doExecute works on the saved content.
      this.aup = editableAup.getAup();
      
      super.doExecute();
     
    }
    
    // Checked after both branches, so a timestamp error reloads the AUP even when the error branch
    // above has already run.
    if (CiamUtil.isTimeStampError(report)) {
      EditableAup editableAup =
        CuaServiceProvider.retrieveEditable(
            getContextualString(),
            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                               CiamUtil.createAupHeader(aup));
      getResponsibleController()
        .displayAup(editableAup, false);
    }
  }

}
