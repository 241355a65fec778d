/*
 * Marks every CDR in the visible list as confirmed, then has CiamUtil.updateConfirmationStatus
 * recompute the AUP's confirmation status. It notifies the responsible controller only when one is
 * set. Only the listed CDRs are flagged here.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.List;

/**
 * 
 * Confirms all CDRs visible in the AUP view and updates the confirmation
 * status of the AUP.
 * 
 * 
 */
public class AupConfirmCdrsTask extends AbstractTask<AupEditionControllerStub> {

    private final AbstractAup aup;
    private final List<CdrAllocation> visibleCdrs;

    public AupConfirmCdrsTask(final UsageContext context, final AbstractAup aup, final List<CdrAllocation> visibleCdrs) {
        super(context, "Confirmed CDRs");

        this.aup = aup;
        this.visibleCdrs = visibleCdrs;
    }

    @Override
    protected void doExecute() throws ServiceException {
        for (CdrAllocation cdr : visibleCdrs) {
            cdr.setConfirmed(true);
        }
        // Must follow the loop so the recomputed status sees the newly confirmed CDRs.
        CiamUtil.updateConfirmationStatus(aup);

        // The null check lets the task run without a responsible controller, skipping the
        // notification.
        if (getResponsibleController() != null) {
            this.getResponsibleController().editionPerformed();
        }
    }
}
