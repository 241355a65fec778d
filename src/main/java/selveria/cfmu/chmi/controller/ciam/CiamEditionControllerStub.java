package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.ManualRouteSelection;
import selveria.cfmu.chmi.ciam.model.QueryByUnitModel;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.List;

/**
 * The CIAM manager: opens the CIAM screens and runs the selection and edition dialogs.
 * The dialogs return null when the user cancels.
 */
public interface CiamEditionControllerStub extends ControllerStub {

    /**
     * Asks a CADF or MILO user which AMC to act as.
     *
     * @param selectable true to choose among the AMCs, false to confirm the only one proposed
     * @return the chosen AMC, null when cancelled
     */
    UnitHeader promptForImpersonification(UsageContext context, List<UnitHeader> amcs, boolean selectable,
            AupGroup aupGroup);

    /** Opens the AUP query screen. */
    void launchAupQuery(QueryByUnitModel query, AupGroup aupGroup);

    /** Opens the airspace status monitor screen. */
    void launchASMonitor(QueryByUnitModel query, AupGroup aupGroup);

    /** Opens the AUP creation screen for the AMC. */
    void launchAupCreation(UnitHeader amc, AupGroup aupGroup);

    /** Opens an AUP/UUP in an edition screen. */
    void launchAupEdition(UsageContext context, EditableAup aup, boolean readOnly, boolean isFmp,
            String requesterId, AupGroup aupGroup);

    /** Opens AUPs/UUPs each in its edition screen and plots them on the map. */
    void launchViewAndPlot(UsageContext context, List<EditableAup> aups, boolean readOnly, boolean isFmp,
            String requesterId, AupGroup aupGroup);

    /**
     * Opens the repetitives edition screen.
     *
     * @param toAdd statements to add to the repetitives
     * @param modified whether the repetitives start modified (statements to add)
     */
    void launchRepetitiveEdition(UsageContext context, RepetitiveContainer container,
            List<RepetitiveStatement> toAdd, boolean modified, AupGroup aupGroup);

    /** Opens the AMC's repetitives with the given statements to add. */
    void addToRepetitives(UsageContext context, UnitHeader amc, List<RepetitiveStatement> statements,
            AupGroup aupGroup);

    /** Opens the comparison of two use plans with their merged CDRs. */
    void compareUsePlans(EditableAup aup1, EditableAup aup2, List<CdrAllocation> cdrs1,
            List<CdrAllocation> cdrs2);

    /** Shows the AUP groups. */
    void displayResult(List<AupGroup> aupGroups);

    /** Refreshes the AUP group list screen with the given groups. */
    void refreshAupGroupListController(List<AupGroup> aupGroups);

    /** Queries the AUP groups again and refreshes their list screen. */
    void launchRefreshAupGroupListController();

    /** Lets the user pick an RSA allocation among the given ones. */
    RsaAllocation selectRsa(UsageContext context, List<RsaAllocation> rsas, boolean repetitive, AupGroup aupGroup);

    /** Lets the user pick a manageable route of the AMC for the period. */
    ManualRouteSelection selectRoute(UsageContext context, UnitHeader amc, Period period, ManageableRoutes routes,
            DateTime lastUpdate, FuaServiceContext serviceContext, AupGroup aupGroup);

    /** Lets the user pick a CDR portion of the route. */
    CdrAllocation selectCdr(UsageContext context, RouteHeader route, boolean openable, List<CdrAllocation> portions,
            boolean multiSelect, AupGroup aupGroup);

    /**
     * Edits RSA allocations in the allocation details dialog.
     *
     * @param existing true to edit existing allocations, false for new ones
     * @param periodSlices the AUP's period slices the times must fall in
     * @param aupDayStart the start of the AUP day
     */
    List<RsaAllocation> editRsa(List<RsaAllocation> rsas, boolean existing, List<Period> periodSlices,
            DateTime aupDayStart);

    /** Edits a CDR allocation; see {@link #editRsa}. */
    CdrAllocation editCdr(CdrAllocation cdr, boolean existing, List<Period> periodSlices, DateTime aupDayStart);

    /** Edits FUA restrictions. */
    List<FuaRestriction> editFuaRestrictions(List<FuaRestriction> restrictions, boolean existing);

    /** Edits a repetitive RSA allocation. */
    RepetitiveRsaAllocation editRepetitiveRsa(RepetitiveRsaAllocation rsa, boolean existing);

    /** Edits a repetitive CDR allocation. */
    RepetitiveCdrAllocation editRepetitiveCdr(RepetitiveCdrAllocation cdr, boolean existing);
}
