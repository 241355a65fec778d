/*
 * Launches the Airspace Status Monitor from the CIAM edition side. doExecute takes the user's own
 * unit, the AMC and FMP lists given to the constructor, and the AUP start value. It builds them
 * into a QueryByUnitModel covering one day from tomorrow, then hands that query and the AUP group
 * to the responsible controller. The task keeps no state beyond its constructor arguments and runs
 * no query itself.
 */
package selveria.cfmu.chmi.task.ciam.monitor;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.UnitQueryMode;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AupGroup;

public class ASMonitorTask extends AbstractTask<CiamEditionControllerStub>
{

    private final String               aupStart;

    /**
     * Available units go into the query's preferred lists and selected units into its selected
     * lists, with AMCs and FMPs kept apart.
     */
    private final UnitHeader[]           availableAmcs;

    private final UnitHeader[]           availableFmps;

    private final UnitHeader[]           selectedAmcs;

    private final UnitHeader[]           selectedFmps;

    private final CiamAccessManager    accessManager;

    private AupGroup                   aupGroup = null;

    public ASMonitorTask(UsageContext context,
            String aupStart,
            UnitHeader[] availableAmcs,
            UnitHeader[] availableFmps,
            UnitHeader[] selectedAmcs,
            UnitHeader[] selectedFmps,
            CiamAccessManager accessManager,
            AupGroup aupGroup)
    {
        super(context, "Launch Airspace Status Monitor");
        this.aupStart = aupStart;
        this.availableAmcs = availableAmcs;
        this.availableFmps = availableFmps;
        this.selectedAmcs = selectedAmcs;
        this.selectedFmps = selectedFmps;
        this.accessManager = accessManager;
        this.aupGroup = aupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException
    {
        UnitHeader unitId = this.accessManager.getOwnUnit();
        // With an own unit the query runs in OWN_UNIT mode; with none it falls back to
        // SELECTED_AMCS, so the selected AMC list drives it. The FMP flag comes from the access
        // manager.
        QueryByUnitModel query = new QueryByUnitModel(unitId, 
                unitId != null ? UnitQueryMode.OWN_UNIT : UnitQueryMode.SELECTED_AMCS, this.accessManager.isFmp());
        query.getPreferredAmcs().addAll(CiamQueryTaskHelper.toCollection(this.availableAmcs));
        query.getSelectedAmcs().addAll(CiamQueryTaskHelper.toCollection(this.selectedAmcs));

        query.getPreferredFmps().addAll(CiamQueryTaskHelper.toCollection(this.availableFmps));
        query.getSelectedFmps().addAll(CiamQueryTaskHelper.toCollection(this.selectedFmps));
        
        // The base is the start of today moved one day on, which DateUtil.getDate then combines
        // with aupStart; run at 14:30 on day D, the base is day D+1 at 00:00.
        DateTime queryStart = DateUtil.getDate(DateUtil.getDayAfter(DateUtil.getStartOfDay(DateHelper.createDateTime())), this.aupStart);
        query.getQueryPeriod().setStart(queryStart);
        // The end is read back from the period after the start is set, so the window is one day
        // long measured from the aupStart-adjusted start.
        query.getQueryPeriod().setEnd(DateUtil.getDayAfter(query.getQueryPeriod().getStart()));

        getResponsibleController().launchASMonitor(query, aupGroup);
    }
}
