/*
 * Marks each visible FUA restriction and its direct children as confirmed, then recomputes the
 * AUP's confirmation status through CiamUtil. It notifies the responsible controller only when one
 * is set.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;

import java.util.List;

/**
 * 
 * Confirms all FUA restrictions visible in the AUP view, including their
 * children.
 * 
 *
 */
public class AupConfirmFuaRsTask extends AbstractTask<AupEditionControllerStub> {
    private final AbstractAup aup;
    private final List<FuaRestriction> visibleFuaRs;

    public AupConfirmFuaRsTask(final UsageContext context, final AbstractAup aup, final List<FuaRestriction> visibleFuaRs) {
        super(context, "Confirmed FUA/EU Restrictions");

        this.aup = aup;
        this.visibleFuaRs = visibleFuaRs;
    }

    @Override
    protected void doExecute() throws ServiceException {
        for (FuaRestriction fuaRs : visibleFuaRs) {
            fuaRs.setConfirmed(true);
            // Only one level of children is visited; with two visible restrictions having 3 and 0
            // children, five restrictions become confirmed.
            for (FuaRestriction child : fuaRs.getChildren()) {
                child.setConfirmed(true);
            }
        }
        // Runs after every restriction is flagged, so the recomputed status sees all of them.
        CiamUtil.updateConfirmationStatus(aup);

        // Skipped when no responsible controller is set, so the task can run without one.
        if (getResponsibleController() != null) {
            this.getResponsibleController().editionPerformed();
        }

    }

}
