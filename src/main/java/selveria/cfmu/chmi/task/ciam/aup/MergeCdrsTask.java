package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.ArrayList;
import java.util.List;

/** MergeCdrsTask.
 * Task that computes merged CDR results and hands them to the controller for display.
 */
public class MergeCdrsTask extends AbstractTask<AupEditionControllerStub> {

  /** The AUP. */
  protected AbstractAup aup;

  /** This boolean indicates if the AUP is an FMP AUP. */
  private final boolean isFmp;

  /** This boolean indicates if the merge task is made by a stand alone action. */
  private boolean standAloneMerge;

  /** Constructor.
   * @param context the context
   * @param name task name
   * @param aup the aup
   * @param isFmp true if the AUP is an FMP AUP.
   * @param aupGroup aup group context (not used)
   */
  protected MergeCdrsTask(UsageContext context, String name, AbstractAup aup, boolean isFmp, AupGroup aupGroup) {
    super(context, name);
    this.aup = aup;
    this.isFmp = isFmp;
    // The protected constructor leaves this false, so tasks built through it do not refresh the
    // warning/error list after a merge.
    this.standAloneMerge = false;
  }

  /** Constructor.
   * @param context the context
   * @param aup the aup to merge CDRs for
   * @param isFmp true if the AUP is an FMP AUP.
   * @param aupGroup aup group context (not used)
   */
  public MergeCdrsTask(UsageContext context, AbstractAup aup, boolean isFmp, AupGroup aupGroup) {
    this(context, "Merge CDRs", aup, isFmp, aupGroup);
    // Set after delegation because the delegated constructor always resets it to false.
    this.standAloneMerge = true;
  }

  @Override
  protected void doExecute() throws Throwable {
    List<ChmiMergedCdrAllocation> mergedCdrResult = null;
    List<CdrAllocation> mergedCdrs = null;

    if (this.isFmp) {
      // FMP AUPs are not sent to the merge service; the result is derived from their already
      // merged CDRs.
      mergedCdrs = CiamUtil.getAllMergedCdrs(this.aup);

      mergedCdrResult = CiamUtil.getMergeCdrsFromManualCdrs(mergedCdrs);
    }
    else {
      // number AUP statements before merging
      CiamUtil.numberAupStatements(this.aup);
      // Fetched only after numbering, so the CDRs carry their statement numbers into the merge.
      List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(this.aup);

      // The controller receives copies, not the instances passed to mergeCdrs.
      mergedCdrs = new ArrayList<CdrAllocation>();
      for (CdrAllocation cdr : cdrs) {
        mergedCdrs.add(cdr.copy());
      }

      mergedCdrResult = CiamQueryTaskHelper.mergeCdrs(getContext(), cdrs, CiamUtil.getFuaServiceContext(this.aup));
    }

    getResponsibleController().displayMergeResult(mergedCdrResult, mergedCdrs);
    // Only the public constructor enables this refresh.
    if (this.standAloneMerge) {
      getResponsibleController().refreshWarningErrorList(this.aup);
    }
  }
}
