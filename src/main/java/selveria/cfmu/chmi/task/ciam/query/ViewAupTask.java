package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.EditableAup;

import java.util.List;

/**
 * View one or several AUPs.
 * Each AUP is put up in its own edition screen.
 */
public class ViewAupTask extends AbstractTask<CiamEditionControllerStub> {
    
    //_____________________________________________________________________________________
    // INSTANCE VARIABLES
    
    private final List<AupHeader> aupRef;

    private final String requesterId;

    private AupGroup aupGroup = null;

    //_____________________________________________________________________________________
    // CONSTRUCTION
    
    /**
     * @param context       the usage context
     * @param aupRef        the AUP list to be viewed
     * @param requesterId   the AUP requester id (empty for FUA)
     * @param isFmp         not used
     * @param aupGroup      the aup group the aup belongs to
     */
    public ViewAupTask(UsageContext context, List<AupHeader> aupRef, String requesterId, boolean isFmp, AupGroup aupGroup) {
        super(context, "View AUP");
        this.aupRef = aupRef;
        this.requesterId = requesterId;
        this.aupGroup = aupGroup;
    }
    
    //_____________________________________________________________________________________
    // AbstractTask interface
    
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }
        
        // retrieve from Core Api
        for (AupHeader aupItem : aupRef) {
            // Each AUP is retrieved and its screen opened before the next one is retrieved, so
            // screens appear in list order. An empty list opens nothing and raises no error.
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    aupItem);

            // The first flag is true here, where EditAupTask passes false for the same call.
            getResponsibleController().launchAupEdition(getContext(), editableAup, true, false, requesterId, aupGroup);
        }
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

}
