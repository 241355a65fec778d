/*
 * Retrieves Airspace Status Monitor data for AMC units, supplying RetrieveASMonitorTask with the
 * RSA allocations of the given AMCs over the query period, fetched from the current data release.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.UnitRsaAllocationInfo;

import java.util.Set;

public class AsMonitorQueryByAmcTask extends RetrieveASMonitorTask
{
    public AsMonitorQueryByAmcTask(UsageContext context,
            Set<UnitHeader> units, Period queryPeriod, AupGroup aupGroup)
    {
        super(context, "Airspace Status Monitor for AMCs", units, UnitType.AMC, queryPeriod, aupGroup);
    }

    @Override
    protected UnitRsaAllocationInfo[] getAllocations(Set<UnitHeader> amcs, Period period) throws ServiceException
    {
        if (!amcs.isEmpty())
        {
            return CuaServiceProvider.getAmcRsaAllocations(super.getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    amcs, period);
        }
        else
        {
            // An empty set returns null, so the base task skips the AUP query and never reports a
            // result to the controller.
            return null;
        }
    }
}
