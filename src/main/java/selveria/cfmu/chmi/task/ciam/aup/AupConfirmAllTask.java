/*
 * Confirms both the visible CDRs and the visible FUA restrictions. The constructor builds an
 * AupConfirmCdrsTask and an AupConfirmFuaRsTask, and doExecute runs their doExecute directly, CDRs
 * first, inside this task's own execution. It then notifies its own responsible controller.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;

import java.util.List;

/**
 * 
 * Confirms all CDRs and FUA restrictions visible in the AUP view.
 * 
 *
 */
public class AupConfirmAllTask extends AbstractTask<AupEditionControllerStub> {
    private AupConfirmCdrsTask confirmCdrsTask;
    private AupConfirmFuaRsTask confirmFuaRsTask;

    public AupConfirmAllTask(final UsageContext context, final AbstractAup aup, final List<CdrAllocation> visibleCdrs, final List<FuaRestriction> visibleFuaRs) {
        super(context, "Confirm All");
        this.confirmCdrsTask = new AupConfirmCdrsTask(context, aup, visibleCdrs);
        this.confirmFuaRsTask = new AupConfirmFuaRsTask(context, aup, visibleFuaRs);
    }

    @Override
    protected void doExecute() throws ServiceException {
        // An exception from the CDR step propagates and skips the FUA step and the notification
        // below.
        confirmCdrsTask.doExecute();
        confirmFuaRsTask.doExecute();

        this.getResponsibleController().editionPerformed();
    }
}
