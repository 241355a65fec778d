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

import java.util.ArrayList;
import java.util.List;

/**
 * View and plot one or several AUPs.
 */
public class ViewAndPlotAupTask extends AbstractTask<CiamEditionControllerStub> {
    
    //_____________________________________________________________________________________
    // INSTANCE VARIABLES
    
    private final List<AupHeader> aup;

    /**
     * Filled by doExecute. Nothing in this class clears it.
     */
    private final List<EditableAup> editableAups = new ArrayList<EditableAup>();

    private final String requesterId;

    private AupGroup aupGroup = null;

    //_____________________________________________________________________________________
    // CONSTRUCTION
    
    /**
     * @param context     the usage context
     * @param aup         the AUP list to be viewed
     * @param requesterId the AUP requester id (empty for FUA)
     * @param isFmp       not used
     * @param aupGroup    the aup group the aup belongs to
     */
    public ViewAndPlotAupTask(UsageContext context, List<AupHeader> aup, String requesterId, boolean isFmp, AupGroup aupGroup) {
        super(context, "View and Plot AUP");
        this.aup = aup;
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
        for (AupHeader aupitem : aup) {
            // Every AUP is retrieved in list order before anything is shown. Results are added as
            // returned, without a null check.
            EditableAup editableAup = CuaServiceProvider.retrieveEditable(getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    aupitem);

            editableAups.add(editableAup);
        }
        
        // One view gets the whole list, unlike ViewAupTask, which opens a screen per AUP. An empty
        // list still launches the view.
        getResponsibleController().launchViewAndPlot(getContext(), editableAups, true, false, requesterId, aupGroup);
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

}
