package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.controller.ciam.AupCreationControllerStub;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AmcIdByAiracPeriod;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupQueryParameters;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

import java.util.Arrays;

/**
 * Creates a new AUP with one of the support modes See {@link AupCreationMode}
 */
public class AupCreationTask extends AbstractTask<AupCreationControllerStub> {

    /** AMC of the AUP */
    private final UnitHeader              amc;

    /** Daily period of the AUP */
    private final Period                  period;

    /** Creation mode of the AUP */
    private final AupCreationMode         mode;

    /**
     * Minute precision; used only to show the period start in the error message.
     */
    private final DateTimeFormat          format   = new DateTimeFormat("yyyy/MM/dd HH:mm");

    /** Remark of the AUP */
    private final String                  remark;

    /** Note of the AUP */
    private final String                  note;
    
    /** AUP Group of the AUP */
    private AupGroup                      aupGroup =  null;

    /**
     * Constructor
     * 
     * @param inContext
     *            context
     * @param inAmc
     *            AMC of the AUP
     * @param inPeriod
     *            daily period of the AUP
     * @param inMode
     *            creation mode of the AUP
     * @param inAupGroup
     *            aup group of the AUP
     */
    public AupCreationTask(final UsageContext inContext,
                           final UnitHeader inAmc,
                           final Period inPeriod,
                           final AupCreationMode inMode,
                           final AupGroup inAupGroup) {

        // Remark and note are null here, so this constructor cannot be used with NIL mode: the NIL
        // branch calls remark.length().
        this(inContext, inAmc, inPeriod, inMode, null, null, inAupGroup);
    }

    /**
     * Constructor
     * 
     * @param inContext
     *            context
     * @param inAmc
     *            AMC of the AUP
     * @param inPeriod
     *            daily period of the AUP
     * @param inMode
     *            creation mode of the AUP
     * @param inRemark
     *            remark of the AUP
     * @param inNote
     *            note of the AUP
     * @param inAupGroup
     *            aup group of the AUP
     */
    public AupCreationTask(final UsageContext inContext,
                           final UnitHeader inAmc,
                           final Period inPeriod,
                           final AupCreationMode inMode,
                           final String inRemark,
                           final String inNote,
                           final AupGroup inAupGroup) {

        // The task name comes from the AMC business id, so inAmc must not be null.
        super(inContext, "Create AUP for " + EnvObjectHeaderHelper.getBusinessId(inAmc));

        this.amc = inAmc;
        this.period = inPeriod;
        this.mode = inMode;
        this.remark = inRemark;
        this.note = inNote;
        this.aupGroup = inAupGroup;
    }

    @Override
    protected boolean attemptCancel() {
        // Cancel requests are always refused once the task is running.
        return false;
    }

    @Override
    public boolean canBeForgotten() {
        // Creation may not be forgotten, unlike AupDeleteTask.
        return false;
    }

    @Override
    protected void doExecute() throws ServiceException {

        // If no Data release available throw exception
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            // Every service call below reads the major data release, so stop before any query if
            // there is none.
            throw new ServiceException("No Data Release Available");
        }

        // Check for an existing AUP
        final AupQueryParameters aupQueryParams = new AupQueryParameters();

        // The pattern is not tied to this AMC, so AUPs of other AMCs for the period are returned
        // too; isOwnAup tells them apart.
        final String amcIdPattern = CiamQueryTaskHelper.generateQueryIdPattern(this.getContext(), null, UnitType.AMC, this.period);

        aupQueryParams.setAmcIdPattern(amcIdPattern);
        aupQueryParams.setReferencePeriod(this.period);
        
        // The group filter is applied only when a group with an id is given; otherwise the query
        // spans all groups.
        if(this.aupGroup!=null && this.aupGroup.getAupGroupId()!= null){
            aupQueryParams.setAupGroupId(this.aupGroup!=null?this.aupGroup.getAupGroupId():null);     
        }

        // The ".Check" suffix separates this lookup from the ".Get" lookup made after creation.
        final AupHeader[] aups = CuaServiceProvider.queryAup(this.getContextualString().concat(".Check"),
                                                             ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                             aupQueryParams);

        final String errorMessage = "Creation of AUP for " + this.format.format(this.period.getStart()) + " failed.";

        // If an AUP exists
        for (final AupHeader aupRef : aups) {

            // Ownership is decided by uid only.
            boolean isOwnAup = aupRef.getAmcId().getUid().equals(this.amc.getUid());
            // Cannot proceed if a corresponding AUP exists in Released state
            if (aupRef.getStatus() == AupStatus.RELEASED) {
                // A Released AUP blocks creation whichever AMC owns it.
                this.displayError("Error", errorMessage, "AUPs for that date already Released");
                this.setStatusFinishedError(null);
                return;

                // Cannot proceed if a corresponding AUP exists in Ready
                // state
            } else if (aupRef.getStatus() == AupStatus.READY && isOwnAup) {
                this.displayError("Error",
                                  errorMessage,
                                  "AUP for that date already exists in Ready state. Request CADF to demote the AUP if further changes to the AUP are required.");
                this.setStatusFinishedError(null);
                return;

                // If an AUP in Draft state exists then give the option to the
                // user to either (a) creating the AUP at a different date, or
                // (b) editing the existing AUP
            } else if (aupRef.getStatus() == AupStatus.DRAFT && isOwnAup) {

                // Placeholder; always replaced below.
                String[] options = new String[] {""};

                // With an AUP group only the edit option is offered
                if (this.aupGroup == null) {
                    options = new String[] {"Change the specified date", "Edit the existing AUP of the specified date"};
                } else {
                    options = new String[] {"Edit the existing AUP of the specified date"};
                }

                // The result is the index of the chosen option. With a group, index 0 is Edit.
                // Without one, index 0 is Change date, which cancels so that the user can rerun
                // with another date. Any other value also cancels.
                final int choice = this.getResponsibleController().promptUser(errorMessage,
                                                                                                            "AUP for that date already exists in Draft state. Do you want to:",
                                                                                                            Arrays.asList(options));
                // If user wants to edit the existing AUP
                if ((choice == 1) || ((choice == 0) && this.aupGroup != null)) {
                    // Throws ServiceException if the editable AUP cannot be retrieved.
                    this.getResponsibleController().editExistingAup(this.retrieveEditableAup(aupRef));
                    return;
                    // Otherwise the creation is cancelled
                } else {
                    this.setStatusCancelled(null);
                    return;
                }

                // If an AUP in Intent state exists then give the option to the
                // user to either (a) creating the AUP at a different date, or
                // (b) editing the existing AUP
            } else if (aupRef.getStatus() == AupStatus.INTENT && isOwnAup) {
                String[] options = new String[] {""};

                // With an AUP group only the edit option is offered
                if (this.aupGroup == null) {
                    options = new String[] {"Change the specified date", "Edit the existing AUP of the specified date"};
                } else {
                    options = new String[] {"Edit the existing AUP of the specified date"};
                }

                final int choice = this.getResponsibleController().promptUser(errorMessage,
                                                                                                            "AUP for that date already exists in Intent state. Do you want to:",
                                                                                                            Arrays.asList(options));
                // If user wants to edit the existing AUP
                if ((choice == 1) || ((choice == 0) && this.aupGroup != null)) {
                    this.getResponsibleController().editExistingAup(this.retrieveEditableAup(aupRef));
                    return;
                    // Otherwise the creation is cancelled
                } else {
                    this.setStatusCancelled(null);
                    return;
                }
            }
        }

        // no AUP was found
        // Create a default Aup
        final Aup aup = new Aup();

        aup.setValidity(this.period); //Set the validity
        // Intent by default; NIL mode switches the status to READY below.
        aup.setStatus(AupStatus.INTENT); //Set the status to Intent
        aup.setLastUpdate(DateHelper.createDateTime()); //Set the last update date
        aup.setNihil(false); //Set the NIHIL
        aup.setP3(false);   // Set the P3
        aup.setExpanded(false); //Set expanded
        aup.setSentToAme(false); // Set not sent to AME
        // A single space is the default remark; NIL mode replaces it.
        aup.setRemark(" "); //Set the remark

        // The uid is the creation time in milliseconds.
        aup.setUid(Long.toString(System.currentTimeMillis())); //Set a uid

        // set AMC and RSA allocations
        final AmcIdByAiracPeriod[] ids = CuaServiceProvider.getAmcIds(this.getContextualString(),
                                                                      EnvObjectHeaderHelper.getBusinessId(this.amc),
                                                                      this.period);

        // One state per AMC id valid in the period, each limited to that id's applicability. If no
        // ids come back, the AUP has no states.
        final AupState[] states = new AupState[ids.length];

        for (int i = 0; i < ids.length; i++) {
            states[i] = new AupState();
            states[i].setAmcId(ids[i].getAmc());
            states[i].setPeriod(ids[i].getApplicability());
            states[i].setRsas(new RsaAllocation[0]); // No allocation
            states[i].setImplicitCdrs(new CdrAllocation[0]); // No allocation
            // Each state carries the group id so that the group-filtered lookup after creation
            // finds the AUP.
            states[i].setAupGroupId(this.aupGroup != null ? this.aupGroup.getAupGroupId() : null);
        }

        aup.setStates(states);

        // If creating a NIL AUP set the appropriate flag, status and remark
        // Also set the remark and a note if provided by user
        if (this.mode == AupCreationMode.NIL) {
            // Example: remark "test" gives "NIL AUP - TEST". An empty remark gives "NIL AUP ",
            // which is trimmed to "NIL AUP".
            aup.setRemark(("NIL AUP " + ((this.remark.length() != 0) ? "- " : "") + this.remark).trim().toUpperCase());
            aup.setNote(this.note);
            aup.setNihil(true);
            aup.setStatus(AupStatus.READY);
        }
        
        //Set the BID
        aup.setBid(CiamUtil.getAupBusinessId(aup));

        // We now create the Aup in the Chmi
        ValidationReport report = null;
        // The two service calls take the AMC and the data release in different argument orders.
        if (this.mode == AupCreationMode.FROM_REPETITIVES) {
            report = CuaServiceProvider.createAupFromRepetitives(this.getContextualString(),
                                                                 this.amc,
                                                                 aup,
                                                                 ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease());
        } else {
            report = CuaServiceProvider.createAup(this.getContextualString(),
                                                  ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                  this.amc,
                                                  aup);
        }
        // A missing report is treated as a failure, not a success.
        if (report == null) {
            throw new ServiceException("AUP creation unexpectedly failed validation, no report available");
        } else if (CiamUtil.isErrors(report)) {
            // Each validation error goes on its own line in the exception message.
            final StringBuffer errors = new StringBuffer();
            for (final ValidationReportItem error : report.getErrors()) {
                errors.append(error.getErrorMessage()).append("\n");
            }
            throw new ServiceException("AUP creation unexpectedly failed validation\n" + errors.toString());
        }

        // Query the Chmi once again to find the created AUP
        final AupQueryParameters params = new AupQueryParameters();
        // Unlike the check query, this uses this AMC's business id directly, so only its own AUP
        // should match.
        params.setAmcIdPattern(EnvObjectHeaderHelper.getBusinessId(this.amc));
        params.setReferencePeriod(this.period);
        
        if(this.aupGroup!=null && this.aupGroup.getAupGroupId()!= null){
            params.setAupGroupId(this.aupGroup!=null?this.aupGroup.getAupGroupId():null);      
        }

        final AupHeader[] aupRefs = CuaServiceProvider.queryAup(this.getContextualString().concat(".Get"),
                                                                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                                params);

        // If nothing was returned (which is not consistent), an error occurred
        if ((aupRefs != null) && (aupRefs.length != 0)) {
            // Normaly, only one AupHeader was returned
            if (aupRefs.length > 1) {
                // More than one match is ambiguous, so no view is opened.
                throw new ServiceException("Multiple AUPs found for same day, error occurred");
            }
            // Retrieve the editable AUP
            final EditableAup createdAup = CuaServiceProvider.retrieveEditable(this.getContextualString(),
                                                                               ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                                               aupRefs[0]);

            // Call the controller in order to create the view
            this.getResponsibleController().aupCreated(createdAup, false);
            return;
        }

        // Reached when the lookup returns null or an empty array.
        throw new ServiceException("AUP not created for unknown reasons");
    }

    /**
     * Retrieve the editable Aup of a given AupHeader
     * 
     * @param inAup
     *            AupHeader to retrieve
     * @return return the editable AUP
     * @throws ServiceException
     *             if an error occurs during the service call
     */
    private EditableAup retrieveEditableAup(AupHeader inAup) throws ServiceException {

        // Retrieve the EditableAup in order to give it the controller
        final EditableAup editableAup = CuaServiceProvider.retrieveEditable(this.getContextualString(),
                                                                            ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                                                                            inAup);

        // A null result becomes an exception naming the AUP business id.
        if (editableAup == null) {
            throw new ServiceException(EnvObjectHeaderHelper.getBusinessId(inAup) + " cannot be retrieved!");
        }

        return editableAup;
    }
}
