/*
 * Moves the map component of this task's context to a given time and sets its visible span to the
 * given period, with no call back to the controller.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.controller.ciam.ASMonitorQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;

public class AsMonitorSetMapTimeTask extends AbstractTask<ASMonitorQueryControllerStub>
{
    private final MapApplicationControllerStub      map;
    /**
     * Raw long time value, turned into a DateTime by DateHelper only when the task runs.
     */
    private final long                     mapTime;

    private final Period spanPeriod;

    public AsMonitorSetMapTimeTask(UsageContext context, MapApplicationControllerStub map, long mapTime, Period spanPeriod)
    {
        super(context, "Set map time");
        this.map = map;
        this.mapTime = mapTime;
        this.spanPeriod = spanPeriod;
    }
    
    @Override
    public boolean canBeForgotten()
    {
        return true;
    }
    
    @Override
    protected void doExecute() throws ServiceException
    {
        // The map component is looked up again for the task's context on each run instead of being
        // held.
        this.map.getMapComponent(super.getContext()).setTime(DateHelper.createDateTime(this.mapTime), this.spanPeriod);
    }
}
