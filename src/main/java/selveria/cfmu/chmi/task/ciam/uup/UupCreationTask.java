package selveria.cfmu.chmi.task.ciam.uup;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AUPType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.common.iem.DateTimePeriodHelperBase;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;
import selveria.cfmu.cua.domain.env.process.DataRelease;

/**
 * Task launching the creation of a UUP and opening it for edition through
 * CiamEditionControllerStub.launchAupEdition()
 */
public class UupCreationTask extends AbstractTask<CiamEditionControllerStub> {

    //field to hold AMC for which the UUP will be created
    private final UnitHeader amc;
    //field to hold reference to AUP from which the UUP will be derived
    private final AupHeader aupRef;
    //field to hold requester of UUP editor's opening
    private final String requesterId;
    //field to  hold AupGroup
    private AupGroup aupGroup = null;

    /**
     * Task constructor
     *
     * @param context     usage context of the task
     * @param amc         AMC for which the UUP will be created
     * @param aupRef      reference AUP from which the UUP will be derived
     * @param requesterId requester of the UUP editor's opening
     * @param aupGroup    AUP group of the UUP, may be null
     */
    public UupCreationTask(final UsageContext context, final UnitHeader amc,
                           final AupHeader aupRef, final String requesterId,
                           final AupGroup aupGroup) {

        // The task title is built from the AMC business id at construction time.
        super(context, "Create UUP for " + EnvObjectHeaderHelper.getBusinessId(amc));
        this.amc = amc;
        this.aupRef = aupRef;
        this.requesterId = requesterId;
        this.aupGroup = aupGroup;
    }

    /**
     * The execution of the task
     * <p/>
     * <p>The end time of the UUP is computed to be the same as the end time of the
     * reference AUP<br/>
     * The start time of the UUP is computed to be start time of the next UUP
     * phase as reported by CADF<br/>
     * The UUP creation is then requested from CUA, the created UUP is retrieved
     * from CUA and given to AUP edition as editable AUP</p>
     *
     * @throws ServiceException
     */
    @Override
    protected void doExecute() throws ServiceException {
        // This is checked before the confirmation prompt so that no question is asked when there
        // is nothing to create against.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null)
            throw new ServiceException("No Data Release Available");

        // This release is used for start-time lookups and creation. Later queries and retrieval
        // read the current release again from the controller.
        DataRelease release = ChmiAccess.getChmiControllerInstance().
                getCurrentDataRelease().getCuaMajorDataRelease();

        // With no group, creation is requested with a null group id.
        String aupGroupId = (aupGroup != null ) ? aupGroup.getAupGroupId() : null;

        PromptChoices choice = displayWarning("UUP creation",
                "Are you sure you want to create a UUP?" , "", PromptOptions.YES_NO);

        // Any answer other than OK cancels the task before anything is requested from CUA.
        if (choice != PromptChoices.OK)
        {
              setStatusCancelled(null);
              return;
        }

        // Only an UPDATE group skips the period computation. In that case the created UUP is
        // looked up by AMC and group context alone, with no reference period.
        if ((aupGroup != null ) && (aupGroup.getGroupType() == AUPType.UPDATE))
        {
            // request UUP creation from CUA
            ValidationReport report =
                    CuaServiceProvider.createUup(getContextualString(), release, aupGroupId, aupRef);
            // test validation report
            if (report == null)
                throw new ServiceException("UUP creation unexpectedly failed validation, no report available");
            // Every error item is joined, one per line, into the exception text so the user sees
            // all validation failures at once.
            if (CiamUtil.isErrors(report)) {
                StringBuffer errors = new StringBuffer();
                for (ValidationReportItem error : report.getErrors())
                    errors.append(error.getErrorMessage()).append("\n");
                throw new ServiceException("UUP creation unexpectedly failed validation\n" + errors.toString());
            }
            // access the retrieved, updated editable UUP with links to the reference AUP
            AupQueryParameters params = new AupQueryParameters();
            params.setAmcIdPattern(EnvObjectHeaderHelper.getBusinessId(amc));

            // The group context is set only when both the group and its id are non-null. Otherwise
            // the query is restricted by AMC alone.
            if(aupGroup != null)
                if (aupGroup.getAupGroupId() != null)
                    params.setUupGroupIdContext((aupGroup != null) ? aupGroup.getAupGroupId() : null);

            AupHeader[] uupRefs =
                    CuaServiceProvider.queryUup(
                            getContextualString().concat(".Get"),
                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().
                                    getCuaMajorDataRelease(),
                            params);
            // A successful validation with no matching UUP is still treated as a failure.
            if (uupRefs == null || uupRefs.length == 0)
                throw new ServiceException("UUP not created for unknown reasons");

            // pick the most recently updated UUP
            AupHeader createdUupRef = uupRefs[0];
            // The scan starts from the first element and uses a strict comparison. On equal
            // last-update values, the earlier array entry is kept.
            for (AupHeader usePlan : uupRefs) {
                if (usePlan.getLastUpdate() > createdUupRef.getLastUpdate()){
                    createdUupRef = usePlan;
                }
            }

            // The editable UUP is opened without the two boolean edition options, on behalf of the
            // original requester.
            EditableAup createdUup =
                    CuaServiceProvider.retrieveEditable(getContextualString(),
                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                            createdUupRef);
            // launch UUP edition
            getResponsibleController().
                    launchAupEdition(getContext(), createdUup, false, false, requesterId, aupGroup);
        }
        else
        {
        // store the AUP period
        Period aupRefPeriod =
                PeriodHelper.createPeriod(aupRef.getValidity().getStart(), aupRef.getValidity().getEnd());
        // create a new in-memory period for the AUP, moved to 06:00 where the aup ref starts or ends at midnight
        Period aupPeriod = new Period();
        // A reference period starting at hour 0 is moved to 06:00 of the previous day. A 00:00
        // start therefore becomes 06:00 one day earlier.
        if (DateUtil.getTimeOfDay(aupRefPeriod.getStart()).getHour() == 0)
            aupPeriod.setStart(DateUtil.getDate(DateUtil.getDayBefore(aupRefPeriod.getStart()), "06:00"));
        else
            aupPeriod.setStart(aupRefPeriod.getStart());
        // The 06:00 end is derived from the day after the reference start, not from the reference
        // end.
        if (DateUtil.getTimeOfDay(aupRefPeriod.getEnd()).getHour() == 0)
            aupPeriod.setEnd(DateUtil.getDate(DateUtil.getDayAfter(aupRefPeriod.getStart()), "06:00"));
        else
            aupPeriod.setEnd(aupRefPeriod.getEnd());
        // obtain the next UUP phase start time
        DateTime newStartTime =
                CuaServiceProvider.getNextUupStartTime(getContextualString(), release, aupPeriod);
        if (newStartTime == null) {
            throw new ServiceException("CADF didn't define the next possible UUP time yet");
        }
        // The first lookup, on the 06:00-adjusted period, only acts as a gate. The start time
        // actually used comes from this second lookup on the unadjusted reference period.
        newStartTime =
                CuaServiceProvider.getNextUupStartTime(getContextualString(), release, aupRefPeriod);
        if (newStartTime == null) {
            // The message depends only on whether the reference AUP starts at hour 0. It does not
            // depend on which boundary caused the missing start time.
            String message = null;
            if (DateUtil.getTimeOfDay(aupRefPeriod.getStart()).getHour() == 0)
                message = "AMC only exists as from 00.00 UTC, UUP start time cannot be earlier";
            else
                message = "AMC only exists up to 00.00 UTC, UUP start time cannot be later";
            throw new ServiceException(message);
        }

        // set the UUP period
        Period uupPeriod =
                PeriodHelper.createPeriod(newStartTime.getTime(), aupRef.getValidity().getEnd());
        // request UUP creation from CUA
        ValidationReport report =
                CuaServiceProvider.createUup(getContextualString(), release, aupGroupId, aupRef);
        if (report == null)
            throw new ServiceException("UUP creation unexpectedly failed validation, no report available");
        if (CiamUtil.isErrors(report)) {
            StringBuffer errors = new StringBuffer();
            for (ValidationReportItem error : report.getErrors())
                errors.append(error.getErrorMessage()).append("\n");
            throw new ServiceException("UUP creation unexpectedly failed validation\n" + errors.toString());
        }
        // access the retrieved, updated editable UUP with links to the reference AUP
        AupQueryParameters params = new AupQueryParameters();
        // This branch filters on the AUP group id, whereas the UPDATE branch filters on the UUP
        // group context.
        if(aupGroup != null)
            if(aupGroup.getAupGroupId() != null)
                params.setAupGroupId((aupGroup != null) ? aupGroup.getAupGroupId() : null);
        params.setAmcIdPattern(EnvObjectHeaderHelper.getBusinessId(amc));
        // Restricting the query to the UUP period lets the validity match below pick the UUP just
        // created.
        params.setReferencePeriod(uupPeriod);
        AupHeader[] uupRefs =
                CuaServiceProvider.queryUup(
                        getContextualString().concat(".Get"),
                        ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                        params);
        if (uupRefs == null || uupRefs.length == 0)
            throw new ServiceException("UUP not created for unknown reasons");
        AupHeader createdUupRef = null;
        for (AupHeader usePlan : uupRefs) {
            // Only a UUP whose validity equals the computed UUP period is accepted, and among
            // those the one with the latest last update wins. If none matches, the query results
            // are rejected even when non-empty.
            if ((createdUupRef == null || usePlan.getLastUpdate() > createdUupRef.getLastUpdate()) &&
                    usePlan.getValidity().equals(DateTimePeriodHelperBase.createDateTimePeriod(
                            uupPeriod.getStart().getTime(), uupPeriod.getEnd().getTime())))
                createdUupRef = usePlan;
        }
        if (createdUupRef == null)
            throw new ServiceException("UUP not created for unknown reasons");
        EditableAup createdUup =
                CuaServiceProvider.retrieveEditable(getContextualString(),
                        ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                        createdUupRef);
        // launch UUP edition
        getResponsibleController().
                launchAupEdition(getContext(), createdUup, false, false, requesterId, aupGroup);
        }

    }
}
