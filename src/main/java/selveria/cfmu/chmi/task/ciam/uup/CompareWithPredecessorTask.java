/*
 * Loads the editable use plan for uupRef, finds its predecessor, loads that one too, builds a CDR
 * allocation list for each, and passes both pairs to manager.compareUsePlans. The predecessor
 * normally comes from the Uup's originating header. When useHackForComparison() is true, it is
 * instead searched among the AMC's plans whose period reaches into the last day of uupRef's
 * validity. isFmp picks how both CDR lists are built, and the same path is used for both plans so
 * the two lists can be compared.
 */
package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.Uup;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.List;

/**
 * A task which gets the originating UUP header (the previous version of the
 * current one) for a given {@link AupHeader} (the origin of which if the one I
 * want to compare) and passes this information to the controller.
 */
public class CompareWithPredecessorTask<S extends ControllerStub> extends AbstractTask<S> {

    /**
     * CIAM manager component
     */
    private CiamEditionControllerStub manager;

    /**
     * The UUP originator
     */
    private AupHeader uupRef;
    
    /**
     * When true, both CDR lists come from CiamUtil.getAllMergedCdrs; when false, they come from
     * this class's getMergedCdrs.
     */
    private boolean isFmp;

    /**
     * 'main' airspace orgUnit
     */
    private AupGroup aupGroup = null;

    /**
     * Constructor.
     * 
     * @param context
     *            usage context
     * @param manager
     *            editor
     * @param uupRef
     *            the uup originator
     */
    public CompareWithPredecessorTask(UsageContext context,
            CiamEditionControllerStub manager,
            AupHeader uupRef, boolean isFmp,
            AupGroup aupGroup) {
        // aupGroup is read only in the useHackForComparison branch, where it is passed to the
        // query.
        super(context, "Compare with predecessor");
        this.manager = manager;
        this.uupRef = uupRef;
        this.isFmp = isFmp;
        this.aupGroup = aupGroup;
    }

    /*
     * (non-Javadoc)
     * 
     * @see selveria.cfmu.chmi.task.AbstractTask#doExecute()
     */
    @Override
    protected void doExecute() throws Throwable {
        // release is used only by the query in the alternate branch; both retrieveEditable calls
        // read the current major release again themselves.
        DataRelease release = ChmiAccess
                .getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease();
        
        EditableAup aup2 = CuaServiceProvider.retrieveEditable(getContextualString(),
                ChmiAccess.getChmiControllerInstance()
                        .getCurrentDataRelease().getCuaMajorDataRelease(),
                uupRef);
        
        List<CdrAllocation> cdr2= null;
        if (isFmp) {
            cdr2 = CiamUtil.getAllMergedCdrs(aup2.getAup());
        } else {
            cdr2 = getMergedCdrs(aup2.getAup());
        }
        AupHeader originatingUsePlan = null;
        // The system property is read on every execution, so changing it at runtime affects the
        // next run.
        if (!useHackForComparison()) {
        // The cast requires getAup() to return a Uup here; any other AbstractAup fails with
        // ClassCastException.
        originatingUsePlan = ((Uup) aup2.getAup()).getOriginatingAup();
            if (originatingUsePlan == null) {
            throw new ServiceException(
                        "Originating Use Plan information missing!");
        }
        // Equal UIDs would make the plan its own predecessor, so the comparison is refused.
        if (originatingUsePlan.getUid().equals(aup2.getAup().getUid())) {
            throw new ServiceException(
                        "Originating Use Plan ID & Use Plan ID can't be the same!");
            }
        } else {
            // hack here, query the AMC's use plans over the last day of this uup validity
            // and take the latest other one starting no later than this uup
            AupQueryParameters params = new AupQueryParameters();

            params.setAmcIdPattern(EnvObjectHeaderHelper.getBusinessId(uupRef.getAmcId()));

            // The query period is [validity end minus one day, validity end]. For example, a
            // validity ending at 06:00 on day D queries 06:00 on D-1 to 06:00 on D.
            Period p = new Period();
            DateTime endTime = new DateTime();
            endTime.setTime(uupRef.getValidity().getEnd());
            p.setEnd(endTime);

            DateTime stDate = new DateTime();
            stDate.setTime(uupRef.getValidity().getEnd() - DateUtil.ONE_DAY_IN_MSEC);
            p.setStart(stDate);

            params.setReferencePeriod(p);
            
            // -1 marks that no candidate has been taken yet.
            long closestTime = -1;
            for (AupHeader ref : CuaServiceProvider.query(getContextualString(), release,
                    params, aupGroup)) {
                // A candidate must start no later than uupRef, start later than the best so far,
                // and not be uupRef itself. For example, with uupRef starting at 10:00 and
                // candidates at 08:00, 09:00 and 11:00, 09:00 wins. Because the comparison is
                // strict, the first of several equal starts is kept.
                if (ref.getValidity().getStart() <= uupRef.getValidity().getStart() &&
                        (closestTime == -1 || ref.getValidity().getStart() > closestTime) &&
                        !uupRef.getUid().equals(ref.getUid())) {
                    originatingUsePlan = ref;
                    closestTime = ref.getValidity().getStart();
                }
            }
            if (originatingUsePlan == null) {
                throw new ServiceException(
                        "Originating Use Plan information missing!");
            }
        }

	    EditableAup aup1 = CuaServiceProvider.retrieveEditable(getContextualString(),
               ChmiAccess.getChmiControllerInstance()
                       .getCurrentDataRelease().getCuaMajorDataRelease(),
               originatingUsePlan);
	    
	    List<CdrAllocation> cdr1= null;
	    if (isFmp) {
	        cdr1 = CiamUtil.getAllMergedCdrs(aup1.getAup());
	    } else {
	        cdr1 = getMergedCdrs(aup1.getAup());
	    }

        // The predecessor goes in the left (first) position and the current plan in the second.
        manager.compareUsePlans(aup1, aup2, cdr1, cdr2);
    }
    
    /**
     * Numbers the plan's statements, collects all its CDRs, merges them through
     * CiamQueryTaskHelper with the plan's FUA service context, and returns each merge result in
     * the order the helper returned them.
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

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so an absent property
     * gives false.
     */
    public static boolean useHackForComparison() {
        return Boolean.parseBoolean(System.getProperty("compare.hack.enable"));
    }
}
