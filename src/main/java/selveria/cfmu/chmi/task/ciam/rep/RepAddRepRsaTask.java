/*
 * Adds one new repetitive RSA allocation for an AMC in a single pass. It fetches the RSA
 * allocations of the AMC over an unlimited period in the repetitive context and lets the user
 * select one. The selection is converted into repetitive form and opened in the editor. The result
 * is added to the container and the controller is notified. Unlike the CDR variant, it does not
 * check for a current data release and does not loop back after a cancellation.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.RepEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.Arrays;

public class RepAddRepRsaTask extends AbstractTask<RepEditionControllerStub> {

    private final UnitHeader amc;
    private final RepetitiveContainer container;
    private final CiamEditionControllerStub manager;
    private AupGroup aupGroup = null;

    public RepAddRepRsaTask(UsageContext context, UnitHeader amc, RepetitiveContainer container,
            CiamEditionControllerStub manager, AupGroup aupGroup) {
        super(context, "Add Repetitive RSA");
        this.amc = amc;
        this.container = container;
        this.manager = manager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        RsaAllocation[] rsas = CuaServiceProvider.getRsaAllocationsForAmc(getContextualString(), amc,
                                                                          CiamUtil.getUnlimitedPeriod(),
                                                                          FuaServiceContext.REP_CONTEXT);
        // When there is no RSA to offer, the task ends in error without opening a selection
        // dialog.
        if (rsas.length == 0) {
            displayError("Error", "No available RSA", "");
            setStatusFinishedError(null);
        } else {
            RsaAllocation selected = manager.selectRsa(getContext(), Arrays.asList(rsas), true, aupGroup);
            RepetitiveRsaAllocation toAdd = null;
            // Short-circuit evaluation means the editor opens only when an RSA was chosen; a null
            // from either the selection or the editor counts as a cancellation.
            if (selected == null
                    || (toAdd = manager.editRepetitiveRsa(
                    CiamUtil.createFromNonRepetitive(amc, selected), false)) == null) {
                displayMessage(getName() + " cancelled");
                setStatusCancelled(null);
            } else {
                // The container takes the edited result as a new entry, and the controller is
                // notified only after the container has been changed.
                container.addNewRepetitive(toAdd);
                getResponsibleController().editionPerformed();
            }
        }
    }
}
