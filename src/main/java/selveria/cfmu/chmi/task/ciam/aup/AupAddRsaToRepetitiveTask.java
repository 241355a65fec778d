/*
 * Converts one RSA allocation of the AMC into a repetitive allocation, lets the user edit it, and
 * passes the result with the AUP group to the AUP edition controller's addToRepetitives. When the
 * edit dialog returns null, the task shows a cancellation message and marks itself cancelled.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/**
 * 
 * Lets the user edit an RSA allocation and add it as repetitive.
 * 
 */
public class AupAddRsaToRepetitiveTask extends AbstractTask<AupEditionControllerStub> {

    private final UnitHeader amc;
    private final RsaAllocation rsa;
    private final CiamEditionControllerStub manager;
    private AupGroup aupGroup = null;

    public AupAddRsaToRepetitiveTask(final UsageContext context, final UnitHeader amc, final RsaAllocation rsa, final CiamEditionControllerStub manager,
            final AupGroup aupGroup) {
        super(context, "Add RSA to repetitives");
        this.amc = amc;
        this.rsa = rsa;
        this.manager = manager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        RepetitiveRsaAllocation rep = CiamUtil.createFromNonRepetitive(amc, rsa);
        // A null result from editRepetitiveRsa means the user cancelled the edit.
        RepetitiveRsaAllocation toAdd = manager.editRepetitiveRsa(rep, false);

        if (toAdd != null) {
            // Unlike the manual CDR variant, the repetitive RSA goes to the responsible controller
            // rather than to the edition manager.
            this.getResponsibleController().addToRepetitives(amc, toAdd, aupGroup);
        } else {
            displayMessage(getName() + " cancelled");
            setStatusCancelled(null);
        }
    }

}
