package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.UnitQueryMode;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AupGroup;

/**
 * Query AUPs for given set of FMPs/AMCs
 * The resulting list of AUPs is not known at system invocation, but during execution. See background query in the edition
 * controller for more information.
 */
public class QueryAupTask extends AbstractTask<CiamEditionControllerStub> {

    //_____________________________________________________________________________________
    // INSTANCE VARIABLES

    private final String aupStart;

    private final UnitHeader[] availableAmcs;

    private final UnitHeader[] availableFmps;

    private final UnitHeader[] selectedAmcs;

    private final UnitHeader[] selectedFmps;

    private final CiamAccessManager accessManager;

    private AupGroup aupGroup = null;

    //_____________________________________________________________________________________
    // CONSTRUCTION

    /**
     * Construction
     *
     * @param context           the usage context
     * @param aupStart          the start time, in HH:MM format
     * @param availableAmcs     the AMCs referenced
     * @param availableFmps     the FMPs referenced
     * @param selectedAmcs      the AMCs selected
     * @param selectedFmps      the FMPs selected
     * @param accessManager     provide information for access permission
     * @param aupGroup          param to provide in case of UUP milo edition
     */
    public QueryAupTask(UsageContext context,
                        String aupStart,
                        UnitHeader[] availableAmcs,
                        UnitHeader[] availableFmps,
                        UnitHeader[] selectedAmcs,
                        UnitHeader[] selectedFmps,
                        CiamAccessManager accessManager,
                        AupGroup aupGroup) {
        super(context, "Query AUPs");
        this.aupStart = aupStart;
        this.availableAmcs = availableAmcs;
        this.availableFmps = availableFmps;
        this.selectedAmcs = selectedAmcs;
        this.selectedFmps = selectedFmps;

        this.accessManager = accessManager;
        this.aupGroup = aupGroup;
    }

    //_____________________________________________________________________________________
    // AbstractTask interface

    protected void doExecute() throws ServiceException {
        // launch query result
        UnitHeader unitId = accessManager.getOwnUnit();

        // A user with an own unit queries that unit. A user without one queries the selected AMCs.
        // The third argument tells the model whether the user is an FMP.
        QueryByUnitModel query = new QueryByUnitModel(unitId,
                unitId != null ? UnitQueryMode.OWN_UNIT : UnitQueryMode.SELECTED_AMCS,
                accessManager.isFmp());

        // toCollection turns null arrays into empty lists, so a missing selection adds nothing.
        query.getPreferredAmcs().addAll(CiamQueryTaskHelper.toCollection(availableAmcs));
        query.getSelectedAmcs().addAll(CiamQueryTaskHelper.toCollection(selectedAmcs));

        query.getPreferredFmps().addAll(CiamQueryTaskHelper.toCollection(availableFmps));
        query.getSelectedFmps().addAll(CiamQueryTaskHelper.toCollection(selectedFmps));

        // CADF, MILO: get period value from aupGroup object if present.
        if (accessManager.isMilo() && aupGroup != null) {
            // in milo window, start at the aupGroup start time and end one day later
            query.getQueryPeriod().setStart(aupGroup.getStartTime());
            // Only MILO users with a group reach this branch. The period starts at the group's
            // start time and lasts one day, and aupStart is not used.
            query.getQueryPeriod().setEnd(DateUtil.getDayAfter(aupGroup.getStartTime()));
        } else {
            // regular behaviour: compute start date from input fields
            // creating sane queries, keeping date an HHMM within [tomorrow, tomorrow + 1D[
            DateTime queryStart = DateUtil.getDate(
                    DateUtil.getDayAfter(DateUtil.getStartOfDay(DateHelper.createDateTime())),
                    aupStart);

            // Example: aupStart "06:00" at any time on day D gives a start of D+1 06:00. A query
            // run just before midnight still targets the next day.
            query.getQueryPeriod().setStart(queryStart);
            // The end is derived from the stored start, so the period is always one day long.
            query.getQueryPeriod().setEnd(DateUtil.getDayAfter(query.getQueryPeriod().getStart()));
        }

        // The AUP list itself is produced later by the controller's background query, not by this
        // task.
        getResponsibleController().launchAupQuery(query, aupGroup);
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

}
