/*
 * Removes a previously plotted monitor proxy from the map of this task's context and then tells
 * the query controller that the monitor was unplotted.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.controller.ciam.ASMonitorQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.model.map.MapMonitor;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;

public class AsMonitorUnplotTask extends AbstractTask<ASMonitorQueryControllerStub>
{
    private final MapApplicationControllerStub      map;
    
    private final MapMonitor  mapMonitorProxy;

    public AsMonitorUnplotTask(UsageContext context, MapApplicationControllerStub map, MapMonitor mapMonitorProxy)
    {
        super(context, "Unplot");
        this.map = map;
        this.mapMonitorProxy = mapMonitorProxy;
    }
    
    @Override
    public boolean canBeForgotten()
    {
        return true;
    }
    
    @Override
    protected void doExecute() throws ServiceException
    {
        // A null proxy means nothing is plotted, so the map is left as it is and the controller is
        // not notified.
        if (this.mapMonitorProxy != null)
        {
            this.map.getMapComponent(super.getContext()).removeMonitor(this.mapMonitorProxy);
            super.getResponsibleController().unplotted();
        }
    }
}
