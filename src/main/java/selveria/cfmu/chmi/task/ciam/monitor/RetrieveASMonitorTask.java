/*
 * Base task that fetches Airspace Status Monitor data for a set of units and reports it to the
 * query controller. doExecute checks that a data release exists and that the query start lies in
 * the ops/preops range. It fills in all units of the subclass's type when none were given, asks
 * the subclass for their RSA allocations and queries the AUPs of matching AMCs. convert then
 * merges both into one AirspaceStatusMonitorResult. Subclasses supply only getAllocations.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitor;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitorResult;
import selveria.cfmu.chmi.controller.ciam.ASMonitorQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.RsaAllocationInfo;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;
import selveria.cfmu.cua.domain.env.process.DRs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class RetrieveASMonitorTask extends AbstractTask<ASMonitorQueryControllerStub>
{

    private final Period                    queryPeriod;

    /**
     * Not final because a null set from the constructor is replaced in doExecute by all units of
     * type, and later runs reuse that set.
     */
    private Set<UnitHeader>                 units;

    /**
     * This type is used only when loading all units; the AUP pattern always uses AMC.
     */
    private final UnitType                type;

    private AupGroup aupGroup = null;
    
    protected RetrieveASMonitorTask(UsageContext context, String name, Set<UnitHeader> units, UnitType type, Period queryPeriod, AupGroup aupGroup)
    {
        super(context, name);
        this.units = units;
        this.queryPeriod = queryPeriod;
        this.type = type;
        this.aupGroup = aupGroup;
    }

    @Override
    public boolean canBeForgotten()
    {
        return true;
    }
    
    @Override
    protected void doExecute() throws ServiceException
    {
        // A Data Release needs to be available
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null)
        {
            // Thrown, unlike the later checks, which show an error dialog and return without
            // notifying the controller.
            throw new ServiceException("No Data Release Available");
        }
        
        try
        {
            // check if period is available in the opsPreopsRs
            DRs allDrs = CuaServiceProvider.retrieveAllDataReleases(super.getContextualString());
            // Only the start of the query period is checked against the data release ranges.
            if (!AiracHelper.checkDateOpsPreopsRange(allDrs, this.queryPeriod.getStart().getTime()))
            {
                // period not available

                displayError("Query Error", "Can't retrieve the selected Airspace Status Monitor.\n" + "Selected date is not available in current AIRAC period.", "");
                return;
            }
        }
        catch(Exception ex)
        {
            // Any exception while retrieving or checking the releases ends here, so the user sees
            // a data release error and the task stops quietly.
            displayError("Data Release Error", "Error retrieving data releases", "");
            return;
        }

        // If unit list is null, load all units of the requested type from the system..
        if (this.units == null)
        {
            List<UnitHeader> refs = CiamQueryTaskHelper.getAllUnits(super.getContext(), this.type, this.queryPeriod);
            // The set is sorted by business id, so units sharing a business id count as one and
            // only the first added is kept.
            this.units = new TreeSet<UnitHeader>(new Comparator<UnitHeader>() {

                public int compare(UnitHeader o1, UnitHeader o2)
                {
                    return EnvObjectHeaderHelper.getBusinessId(o1).compareTo(EnvObjectHeaderHelper.getBusinessId(o2));
                }
            });
            this.units.addAll(refs);
        }

        // Get the RSA allocations, given the unit IDs and the query period...
        UnitRsaAllocationInfo[] allocs = getAllocations(this.units, this.queryPeriod);
        // A null allocation array, which both subclasses return for an empty unit set, skips the
        // AUP query and the controller hears nothing of this run.
        if (allocs != null)
        {
            // Get the CIAM entities (AUPs) for the AMCs matching the queried units
            AupQueryParameters params = new AupQueryParameters();
            // The pattern is built for UnitType.AMC in both subclasses because convert groups AUPs
            // by their AMC id.
            String amcIdPattern = CiamQueryTaskHelper.generateQueryIdPattern(super.getContext(), this.units, UnitType.AMC, this.queryPeriod);
            params.setAmcIdPattern(amcIdPattern);
            params.setReferencePeriod(this.queryPeriod);

            AupHeader[] aups = selveria.cfmu.chmi.task.ciam.CuaServiceProvider.query(super.getContextualString(), 
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), 
                    params, aupGroup);

            // report the result to the controller
            super.getResponsibleController().queryCompleted(convert(allocs, aups), DateHelper.createDateTime());

        }
        

    }

    private static AirspaceStatusMonitorResult convert(UnitRsaAllocationInfo[] allocations, AupHeader[] allAups)
    {
        // step I: build AUP map
        Map<String, List<AupHeader>> aupMap = new HashMap<String, List<AupHeader>>();
        for (AupHeader ref : allAups)
        {
            // Only update AUPs that are still DRAFT are dropped; a draft that is not an update is
            // kept.
            if (!(ref.getUpdate() && ref.getStatus() == AupStatus.DRAFT)) // do not consider temporary AUP aups
            {
                String amcId = EnvObjectHeaderHelper.getBusinessId(ref.getAmcId());
                List<AupHeader> refs = aupMap.get(amcId);
                if (refs == null)
                {
                    refs = new ArrayList<AupHeader>();
                    aupMap.put(amcId, refs);
                }
                refs.add(ref);
            }
        }
        List<AirspaceStatusMonitor> monitors = new ArrayList<AirspaceStatusMonitor>();

        // step II: build Airspace Status Monitor
        if (allocations != null)
        {
            for (UnitRsaAllocationInfo unitAllocation : allocations)
            {
                List<AupHeader> aups = aupMap.get(EnvObjectHeaderHelper.getBusinessId(unitAllocation.getUnit()));
                // Each unit gives one monitor with the AUPs under its own business id, then one
                // per RSA allocation with the AUPs of that RSA's lead AMC. Unit U with RSAs R1
                // (lead A) and R2 (lead B) gives [U, R1, R2], and R1 gets the AUPs grouped under
                // A. A missing key gives an empty array, not null.
                monitors.add(new AirspaceStatusMonitor(unitAllocation, aups != null ? aups.toArray(new AupHeader[aups.size()]) : new AupHeader[0]));
                for (RsaAllocationInfo rsaAllocation : unitAllocation.getRsaAllocations())
                {
                    List<AupHeader> aupsForRsa = aupMap.get(EnvObjectHeaderHelper.getBusinessId(rsaAllocation.getLeadAmc()));
                    monitors.add(new AirspaceStatusMonitor(rsaAllocation, unitAllocation.getUnit(), aupsForRsa != null ? aupsForRsa.toArray(new AupHeader[aupsForRsa.size()])
                            : new AupHeader[0]));
                }
            }
        }
        return new AirspaceStatusMonitorResult(monitors);

    }

    /**
     * Returns the RSA allocations of the given units over the period, or null to end the task with
     * no AUP query and no report.
     */
    protected abstract UnitRsaAllocationInfo[] getAllocations(Set<UnitHeader> units, Period period) throws ServiceException;
}
