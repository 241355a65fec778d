/*
 * Reloads both given use plans from the service against the current major data release, builds a
 * CDR allocation list for each, marks the task successful, and calls the controller's compare. The
 * pair is supplied by the caller, so no predecessor lookup takes place. isFmp selects the CDR
 * path, and the same path is applied to both plans so their lists match in kind.
 */
package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ciam.UsePlanComparisonControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.List;

/**
 * A task which refreshes the comparison the current UUP headers (passed) to the controller.
 * Useful fuctionality when the second UUP is edited.
 */
public class RefreshCompareWithPredecessorTask extends
        AbstractTask<UsePlanComparisonControllerStub> {

    /**
     * The left UUP
     */
    private AupHeader usePlan1;

    /**
     * The right UUP
     */
    private AupHeader usePlan2;
    
    /**
     * When true, CDR lists come from CiamUtil.getAllMergedCdrs; when false, they come from the
     * local getMergedCdrs.
     */
    private boolean isFmp;

    /**
     * Constructor.
     * 
     * @param context
     *            usage context
     * @param usePlan1
     *            The left UUP
     * @param usePlan2
     *            The right UUP
     */
    public RefreshCompareWithPredecessorTask(UsageContext context, AupHeader usePlan1,
            AupHeader usePlan2, boolean isFmp) {
        super(context, "Refresh Compare with predecessor");
        this.usePlan1 = usePlan1;
        this.usePlan2 = usePlan2;
        this.isFmp = isFmp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.chmi.task.AbstractTask#doExecute()
     */
    @Override
    protected void doExecute() throws Throwable {
        DataRelease release = ChmiAccess
                .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease();

        // The right-hand plan is loaded and processed before the left one; a failure on it stops
        // the task before usePlan1 is fetched.
        EditableAup aup2 = CuaServiceProvider.retrieveEditable(getContextualString(), release,
                usePlan2);
        
        List<CdrAllocation> cdr2= null;
        if (isFmp) {
            cdr2 = CiamUtil.getAllMergedCdrs(aup2.getAup());
        } else {
        	cdr2 = getMergedCdrs(aup2.getAup());
        }
        EditableAup aup1 = CuaServiceProvider.retrieveEditable(getContextualString(), release,
                usePlan1);
        
        List<CdrAllocation> cdr1= null;
        if (isFmp) {
            cdr1 = CiamUtil.getAllMergedCdrs(aup1.getAup());
        } else {
        	cdr1 = getMergedCdrs(aup1.getAup());
        }

        // Status is set to success before compare runs, so an exception thrown by compare comes
        // after the success status is already set.
        setStatusFinishedSuccess(getName() + " request was successful.");
        getResponsibleController().compare(aup1, aup2, cdr1, cdr2);
    }
    
    /**
     * Numbers the statements, collects all CDRs, merges them with the plan's FUA service context,
     * and returns the merge results in the helper's order.
     */
    private List<CdrAllocation> getMergedCdrs(AbstractAup aup) throws ServiceException {
        CiamUtil.numberAupStatements(aup);
        List<CdrAllocation> cdrs = CiamUtil.getAllCdrs(aup);
        List<CdrAllocation> cdrsCopy = new ArrayList<CdrAllocation>();
        for(CdrAllocation cdr : cdrs) {
            cdrsCopy.add(cdr.copy());
        }
        
        List<ChmiMergedCdrAllocation> results = CiamQueryTaskHelper.mergeCdrs(getContext(),
                cdrs, CiamUtil.getFuaServiceContext(aup));

        List<CdrAllocation> cdrList = new ArrayList<CdrAllocation>();
        for (ChmiMergedCdrAllocation alloc : results) {
            cdrList.add(alloc.getMergeResult());
        }

        return cdrList;
    }

}
