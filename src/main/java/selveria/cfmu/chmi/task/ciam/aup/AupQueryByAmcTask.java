/*
 * Queries AUP headers for a set of AMC units over one reference period and hands them to the
 * responsible controller together with two permission flags. doExecute builds an AMC id pattern,
 * runs the query against the release's major data release, and then derives canSendToAme and
 * canPublishUups from the returned headers. Only when sending is allowed does it also list the AMC
 * units that have no non-update header. A null release stops the task before any query runs.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ciam.model.AupQueryResult;
import selveria.cfmu.chmi.ciam.model.CiamResult;
import selveria.cfmu.chmi.controller.ciam.AupQueryControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamQueryControllerStub;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AupQueryByAmcTask<S extends CiamQueryControllerStub<R>, R extends CiamResult>
  extends AbstractTask<AupQueryControllerStub> {
  
  private final Set<UnitHeader> unitIds;
  
  private final Period queryPeriod;

  private final boolean allAmcs;

  private final ChmiDataRelease release;
  
  /**
   * Passed unchanged to the query, so it selects which group of AUPs the service searches.
   */
  private AupGroup aupGroup = null;
  
  public AupQueryByAmcTask(UsageContext context,
                           ChmiDataRelease release,
                           Set<UnitHeader> unitIds,
                           Period queryPeriod,
                           boolean allAmcs, 
                           AupGroup aupGroup) {
    super(context, "Query AUP/UUPs for AMCs");

    this.queryPeriod = queryPeriod;
    this.unitIds = unitIds;
    this.allAmcs = allAmcs;
    this.release = release;
    this.aupGroup = aupGroup;
  }

  /**
   * The allAmcs flag does not change the query pattern; it only makes both permission checks treat
   * the pattern as "*".
   */
  protected void doExecute() throws ServiceException {
    if (release == null) {
      throw new ServiceException(
          "No Data Release Available");
    }

    // The pattern is built from the chosen units, restricted to AMC type and the query period, and
    // is used both for the query and for the permission checks.
    String amcIdPattern = CiamQueryTaskHelper.generateQueryIdPattern(getContext(),
                                           unitIds,
                                           UnitType.AMC,
                                           queryPeriod);

    AupQueryParameters params = 
      new AupQueryParameters();
    params.setReferencePeriod(queryPeriod);
    params.setAmcIdPattern(amcIdPattern);

    AupHeader[] aupRefs =
      CuaServiceProvider.query(getContextualString(),
                               release.getCuaMajorDataRelease(),
                               params,
                               aupGroup);

    // The list is a fixed-size view over the returned array, so later code can read it but must
    // not add or remove entries.
    List<AupHeader> summaries = Arrays.asList(aupRefs);

    boolean canSendToAme =
      canSendToAme(getContext(), queryPeriod, (allAmcs ? "*" : amcIdPattern), summaries);
    
    boolean canPublishUups =
      canPublishUups(getContext(), queryPeriod, (allAmcs ? "*" : amcIdPattern), summaries);

    // When sending is not allowed, the missing-AMC list is an empty list rather than null, so the
    // result always carries a list.
    getResponsibleController()
      .queryCompleted(
          new AupQueryResult(
              summaries,
              canSendToAme,
              canPublishUups,
              canSendToAme ? 
                  getMissingAupsReady(getContext(), queryPeriod, summaries) :
                new ArrayList<UnitHeader>()),
          DateHelper.createDateTime());
  }

  /**
   * Returns true only when every AMC is covered, either by the pattern "*" or because the header
   * count equals the count of all AMCs for the period. The result list must also be non-empty and
   * the period exactly DateUtil.ONE_DAY_IN_MSEC long. Finally, each header whose getUpdate is
   * false must be READY.
   */
  private static boolean canSendToAme(UsageContext context,
                                     Period queryPeriod,
                                     String amcIdPattern,
                                     List<AupHeader> results)
    throws ServiceException {
    List<UnitHeader> allAvailableAmcs = null;
    boolean allAMCsAreSelected = false;
    allAvailableAmcs =
      CiamQueryTaskHelper.getAllAmcs(context, queryPeriod);
    // A null AMC list leaves allAMCsAreSelected false, so only a "*" pattern can then pass.
    if (allAvailableAmcs != null) {
      // This compares counts only: 5 headers against 5 AMCs passes even if two headers belong to
      // the same AMC.
      if (results.size() == allAvailableAmcs.size()) {
        allAMCsAreSelected = true;
      }
    }
    if (((amcIdPattern.trim().equals("*")) || allAMCsAreSelected)
        && (results.size() != 0)
        && (queryPeriod.getEnd().getTime() - 
            queryPeriod.getStart().getTime() == 
              DateUtil.ONE_DAY_IN_MSEC)) {
      boolean allAupReady = true;
      for (AupHeader ref : results) {
        // Headers with getUpdate true are skipped entirely, so their status never blocks sending.
        if ((!ref.getUpdate()) && (!(ref.getStatus() == AupStatus.READY))) {
          allAupReady = false;
          break;
        }
      }
      return allAupReady;
    }
    else {
      return false;
    }
  }
  
  /**
   * For each AMC valid in the period, searches for a non-update header whose AMC business id
   * equals the unit's business id. Each AMC without such a header is collected. With AMCs A, B, C
   * and non-update headers for A and C, the result is [B].
   */
  private static List<UnitHeader> getMissingAupsReady(UsageContext context,
                                                      Period queryPeriod,
                                                      List<AupHeader> results)
    throws ServiceException {
    List<UnitHeader> allAmcs =
      CiamQueryTaskHelper.getAllUnits(context, UnitType.AMC, queryPeriod);
    
    List<UnitHeader> missingAups = new ArrayList<UnitHeader>();
    for (UnitHeader amc : allAmcs) {
      boolean found = false;
      for (AupHeader ref : results) {
        if ((!ref.getUpdate()) &&
            (EnvObjectHeaderHelper.getBusinessId(ref.getAmcId()).
                equals(EnvObjectHeaderHelper.getBusinessId(amc)))) {
          found = true;
          break;
        }
      }
      if (!found) {
        missingAups.add(amc);
      }
    }
    return missingAups;
  }
  
  /**
   * Unlike canSendToAme, only a literal "*" pattern qualifies, and a matching header count is not
   * enough.
   */
  private static boolean canPublishUups(UsageContext context,
                                        Period queryPeriod,
                                        String amcIdPattern,
                                        List<AupHeader> results) {
    if ((amcIdPattern.trim().equals("*")) && 
        (results.size() != 0) &&
        (queryPeriod.getEnd().getTime() - 
            queryPeriod.getStart().getTime() == 
              DateUtil.ONE_DAY_IN_MSEC)) {
      // Among update headers that are not RELEASED, at least one must exist and all must be READY.
      // Statuses RELEASED and READY give true. RELEASED alone gives false because nothing is
      // pending. READY plus any other non-released status gives false.
      boolean oneUupAtLeast = false;
      boolean allUupReady = true;
      for (AupHeader ref : results) {
        if (ref.getUpdate()) {
          if (!(ref.getStatus() == AupStatus.RELEASED)) {
            oneUupAtLeast = true;
            if (!(ref.getStatus() == AupStatus.READY)) {
              allUupReady = false;
              break;            
            }
          }
        }
      }
      return oneUupAtLeast && allUupReady;
    }
    else {
      return false;
    }
    
  }

}
