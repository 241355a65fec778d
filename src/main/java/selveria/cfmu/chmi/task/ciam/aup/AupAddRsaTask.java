/*
 * Lets the user edit copies of the chosen RSA allocations, then adds each confirmed one to the
 * AUP. When doExpand is set, it expands them into implicit CDRs through the inherited
 * AupExpandRsaTask logic. The constructor gives the superclass the AMC id of the AUP's first
 * state, the editable AUP and the RSA airspace headers, so the expansion works on the same RSAs.
 * After adding, it fetches FUA restrictions for the added RSAs with the supplied data release
 * provider and tells the controller the AUP changed.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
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
import java.util.List;

/**
 * 
 * Allocates the selected RSA to the AUP.
 * 
 *
 */
public class AupAddRsaTask extends AupExpandRsaTask {

    private final AbstractAup aup;
    private final CiamEditionControllerStub manager;
    private final List<RsaAllocation> rsas;
    private final DateTime aupPeriodStart;
    /**
     * When true, the superclass doExecute runs after the RSAs are added to create implicit CDRs.
     */
    private final boolean doExpand;

    /**
     * Used only to fetch FUA restrictions for the added RSAs.
     */
    private AiracHelper.DataReleaseProvider drProvider;

    public AupAddRsaTask(final UsageContext context, final EditableAup editableAup, final List<RsaAllocation> rsas, final CiamEditionControllerStub manager,
            final DateTime aupPeriodStart, final boolean doExpand, final AupGroup aupGroup, final AiracHelper.DataReleaseProvider drProvider) {
        // The AUP must have at least one state, since the first state's AMC id is read here; the
        // final false is passed to AupExpandRsaTask unchanged.
        super(context, "Allocate RSA", editableAup.getAup().getStates()[0].getAmcId(), editableAup, getRsas(rsas), false);
        this.aup = editableAup.getAup();
        this.manager = manager;
        this.rsas = rsas;
        this.aupPeriodStart = aupPeriodStart;
        this.doExpand = doExpand;

        this.drProvider = drProvider;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // The dialog receives copies made with copy(), not the entries of the caller's list.
        List<RsaAllocation> copiesOfSelectedRsas = new ArrayList<>();
        for (RsaAllocation rsa : this.rsas) {
            copiesOfSelectedRsas.add(rsa.copy());
        }

        // Invoke the allocation details dialog
        List<RsaAllocation> toAdd = null;
        // A null from editRsa means the dialog was cancelled; otherwise the returned list holds
        // the allocations to add.
        if ((toAdd = manager.editRsa(copiesOfSelectedRsas, false, CiamUtil.getAupPeriodSlices(aup), this.aupPeriodStart)) != null) {
            for (RsaAllocation rsa : toAdd) {
                // The allocation is confirmed, add it.
                try {
                    CiamUtil.addRsa(this.aup, rsa);
                } catch (CrossingAiracSwitchException e) {
                    // The first RSA that fails ends the task; RSAs earlier in the loop have
                    // already been passed to addRsa and are not removed.
                    displayError("Error", "Invalid RSA start / end times", "Allocation period must be within AUP period and not cross AIRAC-switch time");
                    setStatusFinishedError(null);
                    return;
                }

            }
            if (this.doExpand == true) {
                // Launch implicit CDR creation
                super.doExecute();
            } else {
                this.getResponsibleController().editionPerformed();
            }

            // Runs after either branch above, on the list returned by the dialog.
            GetFuaRestrictionsForRsaTask.getFuaRestrictionsForRsaTask(this.getContext(), toAdd, this.drProvider);
            this.getResponsibleController().editionPerformed();
        } else {
            // Cancellation, set the task as cancelled.
            setStatusCancelled(null);
        }
    }

    /**
     * Collects each allocation's airspace header in list order. It must be static because it is
     * called inside super(...), before instance fields are set.
     */
    private static List<AirspaceHeader> getRsas(List<RsaAllocation> allocs) {
        List<AirspaceHeader> rsas = new ArrayList<>();
        for (RsaAllocation alloc : allocs) {
            rsas.add(alloc.getRsa());
        }
        return rsas;
    }

}
