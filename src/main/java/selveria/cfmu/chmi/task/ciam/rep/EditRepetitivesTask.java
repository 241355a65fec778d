/*
 * Loads the repetitive statements of one AMC unit and opens them in the repetitive edition screen.
 * doExecute first requires a current data release and then settles which AMC to act for. A user
 * who is neither CADF nor MILO must own an AMC unit. Otherwise the user picks one AMC from all
 * known AMCs through the controller. It then queries the repetitive headers of that AMC over an
 * unlimited period and retrieves each statement one at a time. Per-item failures are gathered into
 * one error message, and the statements that were retrieved are handed to the controller inside a
 * RepetitiveContainer.
 */
package selveria.cfmu.chmi.task.ciam.rep;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;

import java.util.ArrayList;
import java.util.List;

public class EditRepetitivesTask extends AbstractTask<CiamEditionControllerStub> {

    private final CiamAccessManager accessManager;

    /**
     * Passed through unchanged to the impersonation prompt and to the edition launch; nothing else
     * in the task reads it.
     */
    private AupGroup aupGroup = null;

    public EditRepetitivesTask(UsageContext context, CiamAccessManager accessManager, AupGroup aupGroup) {
        super(context, "Edit Repetitives");
        this.accessManager = accessManager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        // Checked first because the query and every retrieval below dereference the current data
        // release; its absence raises a ServiceException rather than showing an error dialog.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        UnitHeader unit = accessManager.getOwnUnit();
        // A user without the CADF or MILO role may only edit their own unit, so that unit must
        // exist and be of type AMC.
        if (!accessManager.isCadf() && !accessManager.isMilo()) { // then User can only be AMC
            if (unit == null || unit.getUnitType() != UnitType.AMC) {
                displayError("Error editing Repetitives", "User is neither CADF nor AMC", "");
                setStatusFinishedError(null);
                return;
            }
        } else {
            // need to prompt for available AMCs
            List<UnitHeader> allAmcs = CiamQueryTaskHelper.getAllAmcs(getContext(), CiamUtil.getUnlimitedPeriod());
            // With an empty list there is nothing to choose from, so the task ends in error before
            // any prompt is shown.
            if (allAmcs.size() == 0) {
                displayError("Error editing Repetitives", "Cannot impersonate any AMC", "No AMC found");
                setStatusFinishedError(null);
                return;
            }

            unit = getResponsibleController().promptForImpersonification(getContext(), allAmcs,
                                                                         true, aupGroup);
            // A null return from the impersonation prompt marks the task cancelled, not failed.
            if (unit == null) { // operation cancelled
                setStatusCancelled(null);
                return;
            }
        }

        RepAllocQueryParameters params = new RepAllocQueryParameters();
        // The unit here is either the user's own AMC or the one picked in the prompt.
        params.setAmcId(unit);
        params.setReferencePeriod(CiamUtil.getUnlimitedPeriod());

        RepetitiveAupHeader[] repRefs = CuaServiceProvider
            .queryRepetitive(getContextualString(),
                             ChmiAccess.getChmiControllerInstance().getCurrentDataRelease()
                                     .getCuaMajorDataRelease(), params);

        List<RepetitiveStatement> reps = new ArrayList<RepetitiveStatement>();
        StringBuffer errors = new StringBuffer();
        // Each retrieval has its own try block, so one failing statement is left out without
        // aborting the others; its message becomes one line of the error text.
        for (int i = 0; i < repRefs.length; i++) {
            try {
                reps.add(CuaServiceProvider.retrieveRepetitive(getContextualString(),  ChmiAccess
                    .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), repRefs[i]));
            } catch (Exception e) {
                errors.append(e.getMessage()).append("\n");
            }
        }
        // The error is shown but the task carries on with a partial list. For example, with 3
        // headers and 1 failed retrieval, the editor opens with 2 statements and the dialog shows
        // one line.
        if (errors.length() > 0) {
            displayError("Error editing Repetitives", errors.toString(), "");
        }

        RepetitiveContainer container = new RepetitiveContainer(unit, reps);
        getResponsibleController().launchRepetitiveEdition(getContext(), container, new ArrayList<RepetitiveStatement>(), false, aupGroup);

    }
}
