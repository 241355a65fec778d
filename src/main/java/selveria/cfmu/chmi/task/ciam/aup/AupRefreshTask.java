/*
 * Reloads an AUP or UUP from the service in its editable form and shows it on the responsible
 * controller. It then runs the inherited CDR merge on the reloaded content and marks the task
 * successful.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;

public class AupRefreshTask extends MergeCdrsTask {

  /**
   * Kept only to build the header used for retrieval; the merge works on the inherited field set
   * below.
   */
  private final AbstractAup aup;

  public AupRefreshTask(UsageContext context, AbstractAup aup, boolean isFmp, AupGroup aupGroup) {
    super(context, "Refresh " + ((aup instanceof Aup) ? "AUP" : "UUP"), aup, isFmp, aupGroup);
    this.aup = aup;
  }

  /**
   * Fails with ServiceException when the controller has no current data release, because both
   * retrieval and merge depend on it.
   */
  protected void doExecute() throws Throwable {
    if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
      throw new ServiceException(
        "No Data Release Available");
    }

    EditableAup editableAup =
      CuaServiceProvider.retrieveEditable(getContextualString(),
          ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                             CiamUtil.createAupHeader(aup));

    getResponsibleController()
      .displayAup(editableAup, false);

    // Replaces the inherited aup with the freshly retrieved one, so that super.doExecute merges
    // the service's current content rather than the instance given to the constructor.
    super.aup = editableAup.getAup();
    super.doExecute();

    setStatusFinishedSuccess(null);
  }

}
