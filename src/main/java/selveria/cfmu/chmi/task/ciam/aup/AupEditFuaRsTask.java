/*
 * Opens the FUA restriction editor on the given restrictions of one RSA allocation and applies
 * each edited restriction to the AUP. Edited restrictions are matched to the originals by
 * position, and the controller is notified after each applied edit. A null result from the editor
 * cancels the task. An AIRAC-switch crossing shows an error and ends the task in error.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.List;

/**
 * Edits the FUA restrictions of an RSA allocation in the AUP.
 */
public class AupEditFuaRsTask extends AbstractTask<AupEditionControllerStub> {

    private final AbstractAup aup;

    /**
     * Originals handed to the editor; the edited list is matched to them by index.
     */
    private final List<FuaRestriction> fuaRestrictions;

    /**
     * RSA allocation that owns the restrictions, passed with each edit to CiamUtil.
     */
    private final RsaAllocation rsaAllocation;

    private final CiamEditionControllerStub manager;

    public AupEditFuaRsTask(UsageContext context, EditableAup editableAup,
            RsaAllocation rsaAllocation, List<FuaRestriction> fuaRestrictions,
            CiamEditionControllerStub manager) {
        super(context, "Edit FUA/EU RS");
        this.aup = editableAup.getAup();
        this.rsaAllocation = rsaAllocation;
        this.fuaRestrictions = fuaRestrictions;
        this.manager = manager;
    }

    @Override
    protected void doExecute() throws ServiceException {

        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // The true argument matches what the other edit tasks pass to their editors.
        List<FuaRestriction> edited = this.manager.editFuaRestrictions(this.fuaRestrictions, true);

        // Position in fuaRestrictions that matches the current edited restriction; the edited list
        // must not be longer than the originals or get(i) throws.
        int i = 0;
        if (edited != null) {
            for (FuaRestriction editedFuaRs: edited) {
                try {
                    CiamUtil.fuaRestrictionEdited(this.aup, rsaAllocation,
                            this.fuaRestrictions.get(i), editedFuaRs);
                    this.getResponsibleController().editionPerformed();
                    // Advanced only after a successful edit, and the catch returns, so the index
                    // always points at the original for the current edited item.
                    i++;
                } catch (CrossingAiracSwitchException e) {
                    this.displayError("Error", "Invalid RSA start / end times",
                            "Allocation period must be within AUP period and not cross AIRAC-switch time");
                    this.setStatusFinishedError(null);
                    // Edits applied before the failing one stay in the AUP.
                    return;
                }

            }
        } else {
            this.setStatusCancelled(null);
        }
    }
}
