/*
 * Opens the CDR editor on a manual CDR within the AUP period slices and applies the edited CDR to
 * the AUP in place of the original. The flow matches AupEditLinkedCdrTask except that cdrEdited
 * gets true as its last argument. A null result from the editor cancels the task. An AIRAC-switch
 * crossing ends it in error without notifying the controller.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

public class AupEditManualCdrTask extends AbstractTask<AupEditionControllerStub> {

    private final AbstractAup aup;

    /**
     * Original CDR, given both to the editor and to cdrEdited so that the edit replaces it.
     */
    private final CdrAllocation cdr;

    private final CiamEditionControllerStub manager;

    private final DateTime aupDayStart;

    public AupEditManualCdrTask(UsageContext context, AbstractAup aup, CdrAllocation cdr,
            CiamEditionControllerStub manager, DateTime aupDayStart, AupGroup aupGroup) {
        super(context, "Edit Manual CDR");
        this.aup = aup;
        this.cdr = cdr;
        this.manager = manager;
        this.aupDayStart = aupDayStart;
    }

    @Override
    protected void doExecute() throws ServiceException {

        // TODO Check if data release exits ?

        CdrAllocation edited =
                this.manager
                        .editCdr(this.cdr, true, CiamUtil.getAupPeriodSlices(this.aup), this.aupDayStart);
        if (edited != null) {
            // TODO Perhaps validate in place ?
            try {
                // The last argument is true here and false in the linked CDR task. It can throw
                // CrossingAiracSwitchException when the period leaves the AUP or crosses the AIRAC
                // switch.
                CiamUtil.cdrEdited(this.aup, this.cdr, edited, true);
            } catch (CrossingAiracSwitchException e) {
                this.displayError("Error", "Invalid CDR start / end times",
                        "Allocation period must be within AUP period and not cross AIRAC-switch time");
                this.setStatusFinishedError(null);
                return;
            }

            // Reached only when cdrEdited did not throw.
            this.getResponsibleController().editionPerformed();
        } else {
            this.setStatusCancelled(null);
        }

    }
}
