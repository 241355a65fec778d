/*
 * Expands a chosen set of RSAs of an editable AUP into CDR allocations. doExecute first widens the
 * selection with RSAs paired through FBZ flags. It can ask the user to confirm when CDR statements
 * linked to those RSAs would be lost. It then builds an expansion period from the earliest start
 * to the latest end of the selected RSAs' availabilities, falling back to the AUP validity. The
 * static expandRsa calls the CUA service once per distinct RSA, passing its own and FBZ-related
 * allocations, and the collected CDRs are attached to the AUP.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Execute "Expand RSA" action
 */
public class AupExpandRsaTask extends AbstractTask<AupEditionControllerStub> {

    private final UnitHeader amc;
    private final AbstractAup aup;
    private final EditableAup editableAup;
    /**
     * Protected so subclasses can read the caller's original selection; doExecute works on a
     * widened copy and leaves this list unchanged.
     */
    protected final List<AirspaceHeader> rsas;
    private final boolean prompt;

    public AupExpandRsaTask(UsageContext context, UnitHeader amc, EditableAup editableAup, List<AirspaceHeader> rsas) {
        this(context, "Expand RSAs", amc, editableAup, rsas, true);
    }

    /**
     * Lets a subclass choose the task name and turn the confirmation prompt off.
     */
    protected AupExpandRsaTask(UsageContext context, String name, UnitHeader amc, EditableAup editableAup, List<AirspaceHeader> rsas, boolean prompt) {
        super(context, name);
        this.amc = amc;
        this.editableAup = editableAup;
        this.aup = editableAup.getAup();
        this.rsas = rsas;
        this.prompt = prompt;
    }

    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null)
            throw new ServiceException("No Data Release Available");

        // Add any RSAs related by FBZ to any of the RSAs to be expanded
        List<AirspaceHeader> rsas = getExtendedRsaHeaders(this.rsas, Arrays.asList(editableAup.getAvailabilities()));

        // With prompt false, expansion goes ahead even when linked CDRs exist.
        if (prompt) {
            // Check if any CDR allocation to be lost
            Set<String> rsaBids = new HashSet<String>();
            for (AirspaceHeader rsa : rsas)
                rsaBids.add(EnvObjectHeaderHelper.getBusinessId(rsa));
            // The warning appears only when at least one CDR of the AUP matches a selected
            // business id; any answer other than OK cancels before anything changes.
            if (CiamUtil.getCdrs(rsaBids, aup).size() > 0)
                if (PromptChoices.OK != displayWarning("Expand Route Statements",
                        "Are you sure you want to expand these RSAs ? (changes to linked route statements will be lost)",
                        "", PromptOptions.YES_NO)) {
                    setStatusCancelled(null);
                    return;
                }
        }

        // Perform expansion of all selected RSAs
        // Get time period to retrieve CDR allocations for considered RSAs
        Set<String> expandedRsaBids = new HashSet<>();
        for (AirspaceHeader toBeExpanded : rsas)
            expandedRsaBids.add(EnvObjectHeaderHelper.getBusinessId(toBeExpanded));
        DateTime startExpandTime = null;
        DateTime endExpandTime = null;
        // Only availabilities whose RSA is in the widened set count; for example, availabilities
        // 08:00-10:00 and 09:00-12:00 give a period of 08:00-12:00.
        for (RsaAllocation availability : editableAup.getAvailabilities()) {
            String bid = EnvObjectHeaderHelper.getBusinessId(availability.getRsa());
            if (expandedRsaBids.contains(bid)) {
                startExpandTime = minDateTime(startExpandTime, availability.getStartTime());
                endExpandTime = maxDateTime(endExpandTime, availability.getEndTime());
            }
        }
        Period expandPeriod = new Period();
        // Start and end fall back independently. Null times in matching availabilities are skipped
        // by minDateTime and maxDateTime, and with no usable value the AUP validity bound is used.
        expandPeriod.setStart((startExpandTime != null) ? startExpandTime : aup.getValidity().getStart());
        expandPeriod.setEnd((endExpandTime != null) ? endExpandTime : aup.getValidity().getEnd());

        // Perform expansion
        List<CdrAllocation> cdrs = expandRsa(getContextualString(), amc, aup, rsas, expandPeriod,
                Arrays.asList(editableAup.getAvailabilities()),
                CiamUtil.getAllRsas(aup));
        // The widened business-id set is passed together with the CDRs returned for it.
        CiamUtil.attachExpandedCdrsForSomeRsas(aup, expandedRsaBids, cdrs);

        getResponsibleController().editionPerformed();

    }

    /**
     * Null-tolerant minimum: a null argument yields the other value, two nulls yield null, and on
     * a tie d1 is returned.
     */
    private static DateTime minDateTime(DateTime d1, DateTime d2) {
        if (d1 == null)
            return d2;
        else if (d2 == null)
            return d1;
        else
            return (CiamUtil.DATETIME_COMPARATOR.compare(d1, d2) <= 0) ? d1 : d2;
    }

    /**
     * Null-tolerant maximum; on equal values d2 is returned, since only a strictly greater d1
     * wins.
     */
    private static DateTime maxDateTime(DateTime d1, DateTime d2) {
        if (d1 == null)
            return d2;
        else if (d2 == null)
            return d1;
        else
            return (CiamUtil.DATETIME_COMPARATOR.compare(d1, d2) > 0) ? d1 : d2;
    }


    /**
     * @return a list of RSA headers: requested RSAs + Paired RSAs (if any)
     */
    private static List<AirspaceHeader> getExtendedRsaHeaders(List<AirspaceHeader> rsas,
                                                              List<RsaAllocation> allAvailabilities) {
        // Starts as a copy of the request, so the caller's list is not modified. Added headers are
        // not deduplicated, so an RSA paired by several availabilities appears several times.
        List<AirspaceHeader> extendedRsas = new ArrayList<AirspaceHeader>(rsas);
        for (AirspaceHeader rsa : rsas) {
            String rsaBid = EnvObjectHeaderHelper.getBusinessId(rsa);
            for (int i = 0; i < allAvailabilities.size(); i++) {
                RsaAllocation avail = allAvailabilities.get(i);
                String bid = EnvObjectHeaderHelper.getBusinessId(avail.getRsa());
                // For each availability of a requested RSA, every availability that add() pairs
                // with it is appended; a requested RSA with no availability adds nothing.
                if (rsaBid.equals(bid)) {
                    // add any couple FBZ in/FBZ out RSAs
                    for (int j = 0; j < allAvailabilities.size(); j++) {
                        RsaAllocation alloc = allAvailabilities.get(j);
                        if (add(avail, alloc)) {
                            extendedRsas.add(alloc.getRsa());
                        }

                    }
                }
            }
        }
        return extendedRsas;
    }

    /**
     * Public and static so it can run outside a task. It reads the current data release with no
     * null check, so callers must make sure one exists, as doExecute does first.
     */
    public static List<CdrAllocation> expandRsa(String contextualString, UnitHeader amc, AbstractAup aup,
                                                List<AirspaceHeader> rsas, Period expandPeriod,
                                                List<RsaAllocation> allAvailabilities,
                                                List<RsaAllocation> allAllocations) throws ServiceException {
        List<CdrAllocation> cdrs = new ArrayList<>();

        // remove duplicate Airspace headers
        List<AirspaceHeader> rsasNoDuplicate = new ArrayList<AirspaceHeader>();
        // Duplicates are found with equals; the first occurrence is kept and input order is
        // preserved.
        for (AirspaceHeader h: rsas) {
            if (!rsasNoDuplicate.contains(h))
                rsasNoDuplicate.add(h);
        }


        // Perform expansion
        for (AirspaceHeader rsa : rsasNoDuplicate) {

            // Build list of allocations related to considered RSA (own + related by FBZ)
            List<RsaAllocation> allocations = new ArrayList<RsaAllocation>();
            // Availabilities of the current RSA drive the search, but the allocations collected
            // come from allAllocations.
            for (RsaAllocation avail : allAvailabilities) {
                String bid = EnvObjectHeaderHelper.getBusinessId(avail.getRsa());
                if (EnvObjectHeaderHelper.getBusinessId(rsa).equals(bid)) {
                    // add any existing allocation of considered RSA
                    if (CiamUtil.isRsaAllocated(bid, aup)) {
                        for (RsaAllocation alloc : allAllocations) {
                            if (EnvObjectHeaderHelper.getBusinessId(alloc.getRsa()).equals(bid) && !allocations.contains(alloc))
                                allocations.add(alloc);
                        }
                    }
                    // add any couple FBZ in/FBZ out RSAs
                    for (RsaAllocation alloc : allAllocations) {
                        // The contains check keeps each allocation once even when several
                        // availabilities of the RSA pair with it.
                        if (add(avail, alloc) && !allocations.contains(alloc)) {
                            allocations.add(alloc);
                        }

                    }
                }
            }
            // One service call per distinct RSA; an RSA with no matching availability is still
            // expanded, with an empty allocation array.
            cdrs.addAll(Arrays.asList(CuaServiceProvider.expandRsaCdrs(contextualString,
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), amc,
                    rsa, allocations.toArray(new RsaAllocation[]{}), expandPeriod, CiamUtil.getFuaServiceContext(aup))));

        }
        return cdrs;
    }

    /**
     * Pairing rule with three cases. A non-FBZ avail whose RSA uid equals the FBZ alloc's owner id
     * pairs with it, and the same holds with the roles swapped. Two different FBZ records sharing
     * an owner id also pair. A null FBZ flag counts as non-FBZ; for example, an unflagged avail on
     * RSA uid U and an FBZ alloc owned by U return true.
     */
    private static boolean add(RsaAllocation avail, RsaAllocation alloc) {
        if (((avail.isFbzNull() == true) || (avail.getFbz() == false)) &&
                ((alloc.isFbzNull() == false) && (alloc.getFbz() == true)) &&
                (avail.getRsa().getUid().equals(alloc.getOwnerRsaId())))
            return true;

        if (((alloc.isFbzNull() == true) || (alloc.getFbz() == false)) &&
                ((avail.isFbzNull() == false) && (avail.getFbz() == true)) &&
                (alloc.getRsa().getUid().equals(avail.getOwnerRsaId())))
            return true;

        // Identity comparison stops an FBZ record from pairing with itself; equal but distinct
        // objects can still pair.
        if ((alloc != avail) &&
                ((alloc.isFbzNull() == false && alloc.getFbz() == true) &&
                        (avail.isFbzNull() == false && avail.getFbz() == true) &&
                        alloc.getOwnerRsaId().equals(avail.getOwnerRsaId())))
            return true;

        return false;
    }


}
