package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AupGroup;

import java.util.List;

/** Task to create a new <code>Aup</code>.
 * An active data release must be present.
 * The user must be CADF, MILO or AMC. If the user is CADF or MILO, then it asks system for the list of all AMCs:
 * if it is not empty, then <code>promptForImpersonification()</code> will be called to select the
 * AMC to impersonate.<br>
 * Then <code>launchAupCreation</code> is invoked.
 * */

public class NewAupTask extends AbstractTask<CiamEditionControllerStub> {

  private final CiamAccessManager accessManager;
  /** aup group passed on to the AUP creation.*/
  private AupGroup aupGroup = null;

/** Constructor.
 * @param context the context
 * @param accessManager an access manager instance
 * @param aupGroup aup group that will receive the new AUP
 * */
  public NewAupTask(UsageContext context, CiamAccessManager accessManager, final AupGroup aupGroup) {
    super(context, "Create AUP");

    this.accessManager = accessManager;
    this.aupGroup = aupGroup;
  }

  @Override
  protected boolean attemptCancel() {
    // This task reports that it cannot be cancelled once started.
    return false;
  }

  @Override
  protected void doExecute() throws ServiceException
  {
    ChmiDataRelease release = null;

    // must be an active release
    if ((release = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease()) == null) {
      // The release date is needed below as the start of the AMC query period.
      throw new ServiceException("No Data Release Available");
    }

    // start with own unit id
    UnitHeader unitId = this.accessManager.getOwnUnit();

    // CADF and MILO users must impersonate an AMC; their own unit type is not checked.
    if (this.accessManager.isCadf() || this.accessManager.isMilo()) {
      DateTime queryStart = release.getMdr().getReleaseId().getReleaseDate();
      // queryStop starts as a new DateTime but is overwritten with the release date plus 56 × 86
      // 400 000 ms = 4 838 400 000 ms. The L suffix is required because the value exceeds the int
      // range.
      DateTime queryStop = new DateTime();
      // query period of 56 days
      queryStop.setTime(queryStart.getTime() + 4838400000L);

      List<UnitHeader> allAmcs = CiamQueryTaskHelper.getAllAmcs(getContext(), PeriodHelper.createPeriod(queryStart, queryStop));

      // With no AMC to impersonate, the task ends in error before any prompt is shown.
      if (allAmcs.size() == 0) {
        displayError("Error creating AUP", "Cannot impersonate any AMC", "No AMC found");
        setStatusFinishedError(null);
        return;
      }

      // impersonate an AMC for AUP creation
      unitId = getResponsibleController().promptForImpersonification(getContext(), allAmcs, true, this.aupGroup);
      // if no selection performed, exit
      if (unitId == null) {
        // Closing the prompt without a choice counts as a cancellation, not an error.
        setStatusCancelled(null);
        return;
      }
    }
    else if (unitId == null || unitId.getUnitType() != UnitType.AMC) {
      // must be AMC else error
      displayError("Error creating AUP", "User is neither CADF nor AMC", "");
      // This is reached when the user is neither CADF nor MILO and has no own unit or a non-AMC
      // unit.
      setStatusFinishedError(null);
      return;
    }

    // unitId is either the chosen AMC or the user's own AMC unit.
    getResponsibleController().launchAupCreation(unitId, this.aupGroup);
  }
}
