/*
 * Derives the user's FUA role and capabilities from profile permissions, builds a
 * CiamAccessManager from them, and gives it to the application controller along with a start
 * status. Only the AMC role triggers a service lookup of its own unit. A failure in that lookup
 * ends the task before the controller receives any manager or status.
 */
package selveria.cfmu.chmi.task.ciam.common;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.access.Profile;
import selveria.cfmu.chmi.controller.CiamApplicationControllerStub;
import selveria.cfmu.chmi.log.LoggerAccess;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;

public class InitializationTask extends AbstractTask<CiamApplicationControllerStub> {
    private final Profile profile;

    public InitializationTask(final UsageContext pUc, final Profile pProfile) {
        super(pUc, "FUA initialization");
        this.profile = pProfile;
    }

    /**
     * Always reports that cancellation did not succeed, so the task cannot be cancelled through
     * this path.
     */
    @Override
    protected boolean attemptCancel() {
        return false;
    }

    @Override
    protected void doExecute() throws ServiceException {

        boolean isCadf = false;
        boolean isAmc = false;
        boolean isFmp = false;
        boolean isMilo = false;
        UnitHeader unitId = null;
        boolean canCreateAup = false;
        boolean canEditAup = false;
        boolean canViewAup = false;
        boolean canEditRepetitives = false;
        boolean canViewASMonitor = false;
        boolean canPublishAups = false;
        boolean hasAccessToCiam = false;
        // Holding any one of these twelve permissions grants access; a profile with none keeps
        // every flag false and unitId null, and ends with CANCELLED status.
        if (this.profile.hasPermissionTo("fua.ActAsCadf") || this.profile.hasPermissionTo("fua.CreateAUP")
                || this.profile.hasPermissionTo("fua.DemoteAUP") || this.profile.hasPermissionTo("fua.DisplayAUP")
                || this.profile.hasPermissionTo("fua.ExportAUP")
                || this.profile.hasPermissionTo("fua.InputDailyRSA_CDRRequests")
                || this.profile.hasPermissionTo("fua.InputRepetitiveRSA_CDRRequest")
                || this.profile.hasPermissionTo("fua.ModifyAUP") || this.profile.hasPermissionTo("fua.PromoteAUP")
                || this.profile.hasPermissionTo("fua.PublishAUP") || this.profile.hasPermissionTo("fua.ManageAUPGroups")
                || this.profile.hasPermissionTo("fua.RSAMonitorDisplay"))
        {
            hasAccessToCiam = true;

            // Exactly one role is chosen, in this priority: group management, then CADF, then
            // modify or create, else FMP; for example, a profile with both ActAsCadf and ModifyAUP
            // becomes CADF only and gets no unit lookup.
            if (this.profile.hasPermissionTo("fua.ManageAUPGroups")) {
                isMilo = true;
            } else if (this.profile.hasPermissionTo("fua.ActAsCadf")) {
                isCadf = true;
            } else if (this.profile.hasPermissionTo("fua.ModifyAUP") || this.profile.hasPermissionTo("fua.CreateAUP")) {
                isAmc = true;
            } else {
                isFmp = true;
            }

            if (isAmc) {
                try {
                    final String anuId = CuaServiceProvider.getAnuId(this.getContextualString());
                    // A null or empty id leaves unitId null without failing.
                    if ((anuId != null) && (anuId.length() > 0)) {
                        unitId = CiamQueryTaskHelper.getUnitId(this.getContext(), anuId, CiamUtil.getUnlimitedPeriod());
                    }
                } catch (final ServiceException e) {
                    LoggerAccess.getLogger().log(e);
                    // Logging and returning here skips setAccessManager and the start status
                    // notification.
                    this.setStatusFinishedError(e.getMessage());
                    return;
                }
            }

            canCreateAup = this.profile.hasPermissionTo("fua.CreateAUP");
            // Each capability builds on the one before: create implies edit, and edit implies both
            // view and repetitive editing, so a profile with only CreateAUP gets create, edit,
            // view and repetitives but not monitor or publish.
            canEditAup = canCreateAup || this.profile.hasPermissionTo("fua.DemoteAUP")
                    || this.profile.hasPermissionTo("fua.InputDailyRSA_CDRRequests")
                    || this.profile.hasPermissionTo("fua.ModifyAUP") || this.profile.hasPermissionTo("fua.PromoteAUP");
            canViewAup = canEditAup || this.profile.hasPermissionTo("fua.DisplayAUP")
                    || this.profile.hasPermissionTo("fua.ExportAUP") || this.profile.hasPermissionTo("fua.PublishAUP")
                    || this.profile.hasPermissionTo("fua.RSAMonitorDisplay");
            canEditRepetitives = canEditAup || this.profile.hasPermissionTo("fua.InputRepetitiveRSA_CDRRequest");
            canViewASMonitor = this.profile.hasPermissionTo("fua.RSAMonitorDisplay");
            canPublishAups = this.profile.hasPermissionTo("fua.PublishAUP");
        }
        final CiamAccessManager mgr = new CiamAccessManager(hasAccessToCiam, isCadf, isAmc, isFmp, isMilo, unitId,
                canCreateAup, canEditAup, canViewAup, canEditRepetitives, canViewASMonitor, canPublishAups);
        this.getResponsibleController().setAccessManager(this.getContext(), mgr);
        // SUCCESS when any access permission was found, otherwise CANCELLED.
        this.getResponsibleController().notifyStartProcedureStatus(
                mgr.hasAccessToCiam() ? ProcedureStatus.SUCCESS : ProcedureStatus.CANCELLED);
    }

}
