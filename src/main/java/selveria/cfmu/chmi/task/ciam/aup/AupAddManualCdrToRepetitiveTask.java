/*
 * Converts one non-repetitive CDR allocation into a repetitive one for the AMC, lets the user edit
 * it, and hands the result to the edition manager's addToRepetitives as a one-element list. When
 * the edit dialog returns null, the task shows a cancellation message and marks itself cancelled.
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
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;

import java.util.Arrays;

/**
 * 
 * Lets the user edit a manual CDR and add it as repetitive.
 * 
 *
 */
public class AupAddManualCdrToRepetitiveTask extends AbstractTask<AupEditionControllerStub> {

    private final UnitHeader amc;
    private final CdrAllocation cdr;
    private final CiamEditionControllerStub manager;
    private AupGroup aupGroup = null;

    public AupAddManualCdrToRepetitiveTask(final UsageContext context, final UnitHeader amc, final CdrAllocation cdr, final CiamEditionControllerStub manager,
            final AupGroup aupGroup) {
        super(context, "Add Manual CDR to repetitives");
        this.amc = amc;
        this.cdr = cdr;
        this.manager = manager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // The edit dialog receives the repetitive allocation built here; cdr itself is used only
        // for this conversion.
        RepetitiveCdrAllocation rep = CiamUtil.createFromNonRepetitive(amc, cdr);

        RepetitiveCdrAllocation toAdd = manager.editRepetitiveCdr(rep, false);
        if (toAdd != null) {
            // Wrapped in a single-element list because addToRepetitives takes a list of
            // RepetitiveStatement, and a RepetitiveCdrAllocation is stored in that array type.
            manager.addToRepetitives(this.getContext(), amc, Arrays.asList(new RepetitiveStatement[] { toAdd }), aupGroup);
        } else {
            displayMessage(getName() + " cancelled");
            setStatusCancelled(null);
        }
    }

}
