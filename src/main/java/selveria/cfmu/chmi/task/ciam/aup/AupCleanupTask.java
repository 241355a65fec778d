/*
 * After a yes/no warning, removes from every state of the AUP or UUP the RSAs, implicit CDRs and
 * manual CDRs that CiamUtil.matchesAupSubperiod matches, and keeps the rest. Each list is rebuilt
 * by filtering and written back to its state as a new array. The controller is then told once that
 * the AUP changed. Without a current data release, a ServiceException is raised before the prompt
 * appears.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Removes the allocations of a displayed AUP/UUP within its period.
 *
 */
public class AupCleanupTask extends AbstractTask<AupEditionControllerStub> {

    private final AbstractAup aup;
    
    /**
     * @param context the usage context
     * @param aup the aup / uup
     */ 
    public AupCleanupTask(final UsageContext context, final AbstractAup aup, final AupGroup aupGroup) {
        // The name reads "Clean Up AUP" for an Aup instance and "Clean Up UUP" for any other
        // AbstractAup; the same test shapes the prompt text.
        super(context, "Clean Up " + (aup instanceof Aup ? "AUP" : "UUP"));
        this.aup = aup;
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        PromptChoices choice = this.displayWarning(
                getName(),
                "Are you sure you want to clean up this " + (aup instanceof Aup ? "AUP" : "UUP") + "?",
                "It will remove all the allocations in the validity period.", PromptOptions.YES_NO);

        // Only PromptChoices.OK proceeds; any other answer marks the task cancelled and leaves the
        // states untouched.
        if (choice == PromptChoices.OK) {
            for (AupState state : this.aup.getStates()) {
                List<RsaAllocation> rsaList = new ArrayList<>();
                for (RsaAllocation rsa : state.getRsas()) {
                    // Allocations are kept when they do not match; for RSAs A, B, C where only B
                    // matches, the state ends with A and C in their original order.
                    if (!CiamUtil.matchesAupSubperiod(this.aup, rsa)) {
                        rsaList.add(rsa);
                    }
                }
                // The zero-length array only supplies the element type; toArray allocates an array
                // of the needed size.
                state.setRsas(rsaList.toArray(new RsaAllocation[0]));

                List<CdrAllocation> implicitCdrList = new ArrayList<>();
                for (CdrAllocation cdr : state.getImplicitCdrs()) {
                    if (!CiamUtil.matchesAupSubperiod(this.aup, cdr)) {
                        implicitCdrList.add(cdr);
                    }
                }
                state.setImplicitCdrs(implicitCdrList.toArray(new CdrAllocation[0]));

                List<CdrAllocation> manualCdrList = new ArrayList<>();
                for (CdrAllocation cdr : state.getManualCdrs()) {
                    if (!CiamUtil.matchesAupSubperiod(this.aup, cdr)) {
                        manualCdrList.add(cdr);
                    }
                }
                state.setManualCdrs(manualCdrList.toArray(new CdrAllocation[0]));
            }
            // Called once after all states are filtered, not once per state.
            this.getResponsibleController().editionPerformed();

        } else {
            setStatusCancelled(null);
        }
    }

}
