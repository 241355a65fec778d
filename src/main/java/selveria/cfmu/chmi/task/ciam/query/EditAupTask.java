package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit an AUP
 * puts up the edition screen
 */
public class EditAupTask extends AbstractTask<CiamEditionControllerStub> {

    //_____________________________________________________________________________________
    // INSTANCE VARIABLES

    private final CiamAccessManager accessManager;

    private final AupHeader aupRef;

    private final String requesterId;

    private AupGroup aupGroup = null;

    //_____________________________________________________________________________________
    // CONSTRUCTION

    /**
     * @param context       the usage context
     * @param accessManager permissions
     * @param aupRef        the ref to edit
     * @param requesterId   the ref requestor id
     * @param aupGroup      the aup group the aup belongs to
     */
    public EditAupTask(UsageContext context, CiamAccessManager accessManager, AupHeader aupRef, String requesterId, AupGroup aupGroup) {
        super(context, "Edit AUP");
        this.accessManager = accessManager;
        this.aupRef = aupRef;
        this.requesterId = requesterId;
        this.aupGroup = aupGroup;
    }

    //_____________________________________________________________________________________
    // AbstractTask interface

    protected void doExecute() throws ServiceException {
        // Checked first, so neither the prompt nor the retrieval runs without a data release.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        // verify impersonification

        // CADF, MILO: no authorization check.
        if (accessManager.isCadf() || accessManager.isMilo()) {
            // propose the AMC of the AUP; no FMPs are available
            List<UnitHeader> allAmcs = new ArrayList<UnitHeader>();

            // The prompt offers only the AMC that owns the AUP.
            allAmcs.add(aupRef.getAmcId());

            UnitHeader unitId = getResponsibleController().promptForImpersonification(getContext(), allAmcs, false, aupGroup);

            // A null choice means the user backed out. The task ends cancelled and the AUP is
            // never retrieved.
            if (unitId == null) {
                setStatusCancelled(null);
                return;
            }
        } else if (accessManager.getOwnUnit() == null
                || !EnvObjectHeaderHelper.getBusinessId(aupRef.getAmcId()).equals(EnvObjectHeaderHelper.getBusinessId(accessManager.getOwnUnit()))) {
            // Other users may edit only when their own unit has the same business id as the AUP's
            // AMC. Ids are compared rather than header objects. A user with no own unit is always
            // refused.
            displayError("Error",
                    "User cannot edit another AMC's AUP", "");
            setStatusFinishedError(null);
            return;
        }

        // retrieve from Core Api
        EditableAup aup = CuaServiceProvider.retrieveEditable(getContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                aupRef);

        // Opened with the same requesterId and aupGroup the task was given.
        getResponsibleController().launchAupEdition(getContext(), aup, false, false, requesterId, aupGroup);
    }
}
