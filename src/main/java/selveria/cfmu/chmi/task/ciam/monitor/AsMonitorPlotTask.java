/*
 * Draws a list of Airspace Status Monitor entries on the map. doExecute names a monitor proxy
 * after the query period and fills it with the availability and allocation states built by
 * getPlotableStateInfo. It attaches the paint provider, plots the proxy, then reports it to the
 * responsible controller with the map's current time. getPlotableStateInfo files each airspace
 * entry under the unit entry before it in the list, so list order matters.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.EnvObjectType;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.model.AirspaceStatusMonitor;
import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.controller.ciam.ASMonitorQueryControllerStub;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.IUniqueIdentifier;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.model.map.CiamFactory;
import selveria.cfmu.chmi.model.map.CiamStateObject;
import selveria.cfmu.chmi.model.map.MapMonitor;
import selveria.cfmu.chmi.model.map.MonitorPaintProvider;
import selveria.cfmu.chmi.model.map.StateGroup;
import selveria.cfmu.chmi.model.map.StateInfo;
import selveria.cfmu.chmi.model.map.StateType;
import selveria.cfmu.chmi.model.map.States;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AllocationPeriod;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.AupCategory;

import java.util.List;

public class AsMonitorPlotTask extends AbstractTask<ASMonitorQueryControllerStub>
{
    /**
     * Map application whose map component for this task's context supplies the CIAM factory, the
     * current map time and the plot call.
     */
    private final MapApplicationControllerStub      map;
    
    private final Period                   queryPeriod;
    
    private final List<AirspaceStatusMonitor> monitors;

    private final MonitorPaintProvider     paintProvider;

    public AsMonitorPlotTask(UsageContext context,
            MapApplicationControllerStub map, 
            Period queryPeriod, 
            DateTime replyTime,
            List<AirspaceStatusMonitor> monitors,
            MonitorPaintProvider paintProvider,
            AupGroup aupGroup)
    {
        super(context, "Plot");
        this.map = map;
        this.queryPeriod = queryPeriod;
        this.monitors = monitors;
        this.paintProvider = paintProvider;
    }
    
    @Override
    public boolean canBeForgotten()
    {
        return true;
    }
    
    @Override
    protected void doExecute() throws ServiceException
    {
        CiamFactory ciamFactory = this.map.getMapComponent(super.getContext()).getCiamFactory();
        DateTimeFormat fromDateFormatter = new DateTimeFormat("yyyy/MM/dd HH:mm");
        DateTimeFormat toDateFormatter = new DateTimeFormat("HH:mm");
        // The start shows date and time but the end shows only the time, giving a name shaped like
        // "Airspace Status Monitor (yyyy/MM/dd HH:mm-HH:mm)".
        String mapName = "Airspace Status Monitor (" + fromDateFormatter.format(this.queryPeriod.getStart()) 
                + "-" + toDateFormatter.format(this.queryPeriod.getEnd()) + ")";
        MapMonitor mapMonitorProxy = ciamFactory.createCiamMonitorProxy(mapName, this.queryPeriod);

        StateInfo info = getPlotableStateInfo(super.getContext(), this.map, ciamFactory, this.monitors);
        // The whole state tree is registered under AVAILABILITY_ALOCATION, while each airspace
        // object carries separate AVAILABILITY and ALOCATION states.
        mapMonitorProxy.setStateInfo(StateType.AVAILABILITY_ALOCATION, info);
        mapMonitorProxy.setPaintProvider(this.paintProvider);
        this.map.getMapComponent(super.getContext()).plotMonitor(mapMonitorProxy);
        // The controller is told only after plotMonitor has run, and it receives the map's current
        // time rather than the query period.
        super.getResponsibleController().plotted(mapMonitorProxy, 
                this.map.getMapComponent(super.getContext()).getTime().getTime());
    }

    /**
     * Walks the monitors in order. Each unit entry opens a new StateGroup keyed by its business id
     * and added to info, and each later airspace entry becomes a CiamStateObject in the latest
     * group. The first entry must be a unit, or fmpLoad is still null when an airspace is added.
     * RetrieveASMonitorTask.convert builds its lists in this order: a unit, then its RSAs.
     */
    private static StateInfo getPlotableStateInfo(UsageContext context, MapApplicationControllerStub map, CiamFactory ciamFactory, List<AirspaceStatusMonitor> monitors)
    {
        StateInfo info = ciamFactory.createStateInfo();
        StateGroup fmpLoad = null;
        for (int i = 0; i < monitors.size(); i++)
        {
            AirspaceStatusMonitor monitor = monitors.get(i);

            // Any entity that is not a UnitHeader is treated as an airspace.
            EnvObjectType type = (monitor.getEntity() instanceof UnitHeader) ? EnvObjectType.UNIT : EnvObjectType.AIRSPACE;
            IUniqueIdentifier[] uid = map.getUniqueIdentifierProvider(context).createUniqueIdentifier(EnvObjectHeaderHelper.getBusinessId(monitor.getEntity()),
                    EnvObjectHeaderHelper.convertDeprecatedEnvObjectType(type));

            if (type == EnvObjectType.UNIT)
            {
                fmpLoad = ciamFactory.createStateGroup(EnvObjectHeaderHelper.getBusinessId(monitor.getEntity()), 2);
                info.add(fmpLoad);
            }
            else
            {
                // An airspace whose business id maps to no identifier, or to several, is skipped
                // and gets no state object.
                if (uid != null && uid.length == 1)
                {
                    CiamStateObject locLoad = ciamFactory.createCiamStateObject(uid[0]);
                    AllocationPeriod[] availPeriod = monitor.getAvailabilities();
                    AllocationPeriod[] allocPeriod = monitor.getAllocations();
                    States availState = ciamFactory.createStates();
                    for (int j = 0; j < availPeriod.length; j++)
                    {
                        // Every availability state uses value 0 and carries the period plus the
                        // minimum and maximum of its flight level range.
                        availState.add(0, 
                                availPeriod[j].getPeriod(), 
                                availPeriod[j].getFlRange().getMin().getValue(), 
                                availPeriod[j].getFlRange().getMax().getValue());
                    }
                    locLoad.setStates(StateType.AVAILABILITY, availState);

                    States allocState = ciamFactory.createStates();
                    for (int j = 0; j < allocPeriod.length; j++)
                    {
                        // The allocation value is 0 for the RCA category and 1 for any other; an
                        // RCA monitor with two allocation periods gives two states of value 0.
                        int allocation = ((monitor.getCategory() == AupCategory.RCA) ? 0 : 1);
                        allocState.add(allocation, allocPeriod[j].getPeriod(), allocPeriod[j].getFlRange().getMin().getValue(), allocPeriod[j].getFlRange().getMax().getValue());
                    }
                    locLoad.setStates(StateType.ALOCATION, allocState);

                    fmpLoad.add(locLoad);
                }
            }
        }
        return info;
    }
}
