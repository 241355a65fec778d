/*
 * Duplicates one RSA allocation by opening the RSA editor on it and adding every allocation the
 * editor returns to the AUP. When doExpand is set, each added allocation also runs the parent
 * AupExpandRsaTask, which was built with the original RSA's header. Otherwise the controller is
 * notified for each one. FUA restrictions are then requested for all added allocations, and the
 * controller is notified once more. A cancelled editor cancels the task, and an AIRAC-switch
 * crossing stops it in error.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Duplicates an RSA allocation in the AUP, optionally expanding it.
 */
public class AupDuplicateRsaTask extends AupExpandRsaTask {

    private final AbstractAup aup;

    private final RsaAllocation rsa;

    private final CiamEditionControllerStub manager;

    private final DateTime aupDayStart;

    /**
     * Chooses between running the parent expansion and a plain edition notification for each added
     * allocation.
     */
    private final boolean doExpand;

    /**
     * Used only when the FUA restrictions for the added allocations are requested.
     */
    private AiracHelper.DataReleaseProvider drProvider;

    public AupDuplicateRsaTask(UsageContext context, EditableAup editableAup, RsaAllocation rsa,
            CiamEditionControllerStub manager, DateTime aupDayStart, boolean doExpand,
            AupGroup aupGroup, AiracHelper.DataReleaseProvider drProvider) {
        // The AMC id comes from the first AUP state, so the AUP must have at least one state. The
        // parent expands only the header of the RSA being duplicated.
        super(context, "Duplicate RSA", editableAup.getAup().getStates()[0].getAmcId(),
                editableAup, Arrays.asList(new AirspaceHeader[]{rsa.getRsa()}), false);
        this.aup = editableAup.getAup();
        this.rsa = rsa;
        this.manager = manager;
        this.aupDayStart = aupDayStart;
        this.doExpand = doExpand;
        this.drProvider = drProvider;
    }

    @Override
    protected void doExecute() throws ServiceException {

        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // editRsa takes a list, so the single RSA is wrapped in one.
        List<RsaAllocation> wrapRsa = new ArrayList<RsaAllocation>();
        wrapRsa.add(this.rsa);
        List<RsaAllocation> toAdd =
                this.manager.editRsa(wrapRsa, false, CiamUtil.getAupPeriodSlices(this.aup),
                        this.aupDayStart);

        if (toAdd != null) {
            // Allocations are added one by one. A failure ends the task, and allocations added
            // before it stay in the AUP.
            for (RsaAllocation currentRsa: toAdd) {
                try {
                    CiamUtil.addRsa(this.aup, currentRsa);
                    if (doExpand) {
                        // Runs the parent expansion with the header and flag given to the
                        // constructor, once per added allocation.
                        super.doExecute();
                    } else {
                        this.getResponsibleController().editionPerformed();
                    }
                } catch (CrossingAiracSwitchException e) {
                    this.displayError("Error", "Invalid RSA start / end times",
                            "Allocation period must be within AUP period and not cross AIRAC-switch time");
                    this.setStatusFinishedError(null);
                    return;
                }
            }

            // Reached only when every allocation was added, since the catch returns.
            GetFuaRestrictionsForRsaTask
                    .getFuaRestrictionsForRsaTask(getContext(), toAdd, this.drProvider);
            // Notify once for all
            this.getResponsibleController().editionPerformed();
        } else {
            this.setStatusCancelled(null);
        }

    }
}
