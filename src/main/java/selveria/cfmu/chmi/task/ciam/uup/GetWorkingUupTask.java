package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.PublishUupTimeControllerStub;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.env.process.DataRelease;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve the working UUP for a given period.
 * 
 * <pre>
 *     DR1      =>      DR2
 *   |----------------|---------------
 *   
 * A UUP (working) is a UUP expressed against DR1 but which is publishable on
 * DR2.
 * </pre>
 */
public class GetWorkingUupTask extends AbstractTask<PublishUupTimeControllerStub> {

    /** Date format */
    private static final DateTimeFormat DATE_FORMAT = new DateTimeFormat("yyyy/MM/dd");

    /** Period for which to publish the UUP */
    private Period period;

    /**
     * 'main' airspace orgUnit
     */
    private AupGroup aupGroup = null;

    /**
     * Constructor.
     * 
     * @param context
     *            usage context
     * @param period
     *            Period for which to publish the UUP
     */
    public GetWorkingUupTask(UsageContext context, Period period, AupGroup aupGroup) {
        // period and its start must be non-null, because the task name is built from
        // period.getStart().
        super(context, "Getting UUPs not yet published for "
                + DATE_FORMAT.format(period.getStart()));
        this.period = period;
        this.aupGroup = aupGroup;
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

        // Query next UUP Start time based on the DR
        DateTime startTime = CuaServiceProvider.getNextUupStartTime(getContextualString(), release,
                period);

        // The controller's visible UUPs are cleared (null time, empty list) before the failure is
        // thrown, so earlier results are not left displayed.
        if (startTime == null) {
            getResponsibleController().setVisibleUups(
                    null, new ArrayList<AupHeader>());

            throw new ServiceException("Next UUP Time not defined for that day");
        }

        // Query UUPs not Released for the given period
        AupQueryParameters params = new AupQueryParameters();

        // The group id is set only when a group with an id is given; otherwise it stays unset in
        // the query.
        if (aupGroup != null && aupGroup.getAupGroupId() != null) {
            params.setAupGroupId(aupGroup != null ? aupGroup.getAupGroupId()
                    : null);
        }

        // The AMC id pattern is generated for UnitType.AMC over the same period that is used as
        // the reference period.
        String amcIdPattern = CiamQueryTaskHelper.generateQueryIdPattern(getContext(), null,
                                UnitType.AMC, period);
        params.setAmcIdPattern(amcIdPattern);
        params.setReferencePeriod(period);

        AupHeader[] result = CuaServiceProvider.queryUup(getContextualString(), release,
                params);

        List<AupHeader> filteredUups = new ArrayList<AupHeader>();

        // Filter published/released uups that didn't start on the next UUP
        // time
        for (AupHeader uup : result) {
            // Start times are compared as exact milliseconds, so a UUP starting even one minute
            // away from startTime is dropped.
            if (uup.getValidity().getStart() == startTime.getTime()
                    && uup.getStatus() != AupStatus.RELEASED) {
                filteredUups.add(uup);
            }
        }

        // Attach the result to the task.
        getResponsibleController().setVisibleUups(startTime, filteredUups);

        setStatusFinishedSuccess(getName() + " request was successful.");
    }

}
