/*
 * Fetches the default FUA restrictions for one or more RSA allocations and writes them into those
 * allocations. It queries the service once with the distinct RSA uids and converts each returned
 * restriction into a FuaRestriction with one level of children. Every allocation whose RSA matches
 * gets the result. A static helper runs the task directly, once per allocation, with that
 * allocation's own period and data release.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.FuaRestrictionWithDefaultActive;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaFuaRestrictionWithDefaultActive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetFuaRestrictionsForRsaTask
  extends AbstractTask<AupEditionControllerStub> {

  private final ChmiDataRelease dr;
  private final Period period;
  private final List<RsaAllocation> rsas;
  private final boolean confirmed;
  private final boolean performEdition;
  
  /**
   * The period runs from the allocation's start time to its end time.
   */
  public GetFuaRestrictionsForRsaTask(UsageContext context,
                                      ChmiDataRelease dr, RsaAllocation rsa, boolean confirmed, boolean performEdition) {
    this(context,dr,PeriodHelper.createPeriod(rsa.getStartTime(), rsa.getEndTime()),
         Arrays.asList(rsa),confirmed, performEdition);
  }
  
  public GetFuaRestrictionsForRsaTask(UsageContext context,
                                      ChmiDataRelease dr, Period period, RsaAllocation rsa, boolean confirmed, boolean performEdition) {
    this(context,dr,period,Arrays.asList(rsa),confirmed, performEdition);
  }

  public GetFuaRestrictionsForRsaTask(UsageContext context,
                                      ChmiDataRelease dr, Period period, List<RsaAllocation> rsas, boolean confirmed, boolean performEdition) {
    super(context,
          "Get FUA restrictions for RSA");
    this.dr = dr;
    this.period = period;
    this.rsas = rsas;
    this.confirmed = confirmed;
    this.performEdition = performEdition;
  }

  /**
   * Returning true marks the task as one that may be dropped.
   */
  @Override
  public boolean canBeForgotten() {
    return true;
  }
  
  @Override
  protected void doExecute()
    throws ServiceException {
    // Duplicates are removed so that each RSA is queried once: three allocations on two RSAs give
    // two ids.
    List<String> rsaIds = new ArrayList<String>();
    for (RsaAllocation rsa : rsas) {
      if (!(rsaIds.contains(rsa.getRsa().getUid()))) {
        rsaIds.add(rsa.getRsa().getUid());
      }
    }
    // Uses the full data release, not the major one used by the AUP tasks.
    RsaFuaRestrictionWithDefaultActive[] result =
      CuaServiceProvider.getFuaRestrictionsForRsa(getContextualString(), dr.getCuaDataRelease(), period, rsaIds.toArray(new String[0]));

    // A result is applied to every allocation sharing its RSA uid, and each such allocation gets
    // its own newly built array. Allocations with no matching result keep their existing
    // restrictions.
    for (RsaFuaRestrictionWithDefaultActive f : result) {
      for (RsaAllocation r : rsas) {
        if (r.getRsa().getUid().equals(f.getRsa().getUid())) {
          List<FuaRestriction> list = new ArrayList<FuaRestriction>();
          for (FuaRestrictionWithDefaultActive frwda : f.getFuaRestrictions()) {
            FuaRestriction fr = new FuaRestriction();
            fr.setFuaRestrictionOrGroup(frwda.getFuaRestrictionOrGroup());
            fr.setActivate(frwda.getDefaultActive());
            fr.setConfirmed(confirmed);
            // Each child is a leaf with an empty children array and takes the parent's
            // default-active flag and the task's confirmed flag.
            fr.setChildren(new FuaRestriction[frwda.getChildren().length]);
            for (int i = 0; i < frwda.getChildren().length; i++) {
              fr.getChildren()[i] = new FuaRestriction();
              fr.getChildren()[i].setFuaRestrictionOrGroup(frwda.getChildren()[i]);
              fr.getChildren()[i].setActivate(frwda.getDefaultActive());
              fr.getChildren()[i].setConfirmed(confirmed);
              fr.getChildren()[i].setChildren(new FuaRestriction[0]);
            }
            list.add(fr);
          }
          r.setFuaRestrictions(list.toArray(new FuaRestriction[0]));
        }
      }
    }
    
    // The controller is notified only on request and only when one is set; the static helper below
    // relies on this null check.
    if (performEdition) {
      if (getResponsibleController() != null)
        getResponsibleController().editionPerformed();
    }
  }

  /**
   * Runs synchronously, calling doExecute directly rather than scheduling tasks, with confirmed
   * set to false. Any ServiceException stops the loop and leaves later allocations unchanged.
   */
  public static void getFuaRestrictionsForRsaTask(UsageContext context,
                                                  List<RsaAllocation> rsas,
                                                  AiracHelper.DataReleaseProvider drProvider)
    throws ServiceException {
    
    // each allocation with its own period, in the data release of its start
    for (RsaAllocation rsa : rsas) {
      new GetFuaRestrictionsForRsaTask(context, drProvider.getDataRelease(rsa.getStartTime()), rsa, false, true).doExecute();
    }
  }

}
