/*
 * Opens the RSA editor on several RSA allocations and applies each edited one to the AUP in place
 * of its original, which it finds by position. After each edit it compares the expand flags, FL
 * range and start and end times with the original. If any of these changed and doExpand is set, it
 * runs the parent AupExpandRsaTask, which was built with the headers of all original RSAs.
 * Otherwise it only notifies the controller. A null editor result does nothing, and an
 * AIRAC-switch crossing ends the task in error.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits RSA allocations in the AUP, re-expanding them when their extent has changed.
 */
public class AupEditRsaTask extends AupExpandRsaTask {

    private final AbstractAup aup;

    /**
     * Original allocations in editor order. They give the headers for the parent expansion and are
     * matched by index to the edited list.
     */
    private final List<RsaAllocation> originalRsas;

    private final CiamEditionControllerStub manager;

    private final DateTime aupDayStart;

    private final boolean doExpand;

    public AupEditRsaTask(UsageContext context, EditableAup editableAup,
            List<RsaAllocation> originalRsas, CiamEditionControllerStub manager,
            DateTime aupDayStart, boolean doExpand, AupGroup aupGroup) {
        // The AMC id comes from the first AUP state, so at least one state is required. getRsas is
        // static because it runs before the object is built.
        super(context, "Edit RSA", editableAup.getAup().getStates()[0].getAmcId(),
                editableAup, getRsas(originalRsas), false);
        this.aup = editableAup.getAup();
        this.originalRsas = originalRsas;
        this.manager = manager;
        this.aupDayStart = aupDayStart;
        this.doExpand = doExpand;
    }

    @Override
    protected void doExecute() throws ServiceException {

        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        List<RsaAllocation> edited =
                this.manager
                        .editRsa(this.originalRsas, true, CiamUtil.getAupPeriodSlices(this.aup), this.aupDayStart);

        // Index into originalRsas; the edited list must not be longer than the originals, or
        // get(i) throws.
        int i = 0;
        if (edited != null) {
            for (RsaAllocation editedRsa: edited) {
                try {
                    // The edit is applied before any comparison, so it stays in the AUP even when
                    // no re-expansion follows.
                    CiamUtil.rsaEdited(this.aup, this.originalRsas.get(i), editedRsa);
                    RsaAllocation originalRsa = this.originalRsas.get(i);
                    // A null flag counts as false. For example, an original expandAbove of null
                    // and an edited false give false and false, so the flag is treated as
                    // unchanged.
                    boolean originalAbove =
                            (!originalRsa.isExpandAboveNull() && originalRsa.getExpandAbove());
                    boolean editedAbove =
                            (!editedRsa.isExpandAboveNull() && editedRsa.getExpandAbove());
                    boolean originalBelow =
                            (!originalRsa.isExpandBelowNull() && originalRsa.getExpandBelow());
                    boolean editedBelow =
                            (!editedRsa.isExpandBelowNull() && editedRsa.getExpandBelow());

                    // Only re-expand when flags, levels or times have changed
                    if (originalAbove == editedAbove && originalBelow == editedBelow
                            && originalRsa.getFlRange().equals(editedRsa.getFlRange())
                            && originalRsa.getStartTime()
                                    .equals(editedRsa.getStartTime())
                            && originalRsa.getEndTime().equals(editedRsa.getEndTime())) {
                        this.getResponsibleController().editionPerformed();
                    } else {
                        if (doExpand) {
                            // Runs the parent expansion over the headers of every original RSA,
                            // not only the one just edited.
                            super.doExecute();
                        } else {
                            this.getResponsibleController().editionPerformed();
                        }
                    }
                } catch (CrossingAiracSwitchException e) {
                    this.displayError("Error", "Invalid RSA start / end times",
                            "Allocation period must be within AUP period and not cross AIRAC-switch time");
                    this.setStatusFinishedError(null);
                    return;
                }
                // Not reached after a failure because the catch returns, so i stays aligned with
                // the edited list.
                i++;
            }
        }

    }

    /**
     * Collects the RSA header of each allocation in order; allocs must not be null.
     */
    private static List<AirspaceHeader> getRsas(List<RsaAllocation> allocs) {
        List<AirspaceHeader> rsas = new ArrayList<AirspaceHeader>();
        for (RsaAllocation alloc: allocs) {
            rsas.add(alloc.getRsa());
        }
        return rsas;
    }

}
