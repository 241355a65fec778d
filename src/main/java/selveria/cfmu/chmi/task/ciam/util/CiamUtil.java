/*
 * Provides static helpers that query and edit AUP objects in place. An AbstractAup holds an array
 * of AupState slices, each with its own RSA allocations and its own implicit, manual and merged
 * CDR lists. Edits find the single state whose period encloses a statement's start and end,
 * rebuild that state's arrays, throw CrossingAiracSwitchException when no state encloses the
 * statement, and then recompute the confirmation status of the affected RSA allocations. Adding
 * the first allocation of an RSA, or removing its last one, drops the implicit CDRs tied only to
 * that RSA. Other helpers check access rights, join and split statements by time, convert times
 * through UTC calendars and expose shared comparators.
 */
package selveria.cfmu.chmi.task.ciam.util;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.AupHeader;
import selveria.cfmu.airspace.iem.fua.AupStatus;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.comparator.AirspaceHeaderComparator;
import selveria.cfmu.chmi.ciam.comparator.BidComparator;
import selveria.cfmu.chmi.ciam.comparator.CdrAllocationComparator;
import selveria.cfmu.chmi.ciam.comparator.CdrMergedAllocationComparator;
import selveria.cfmu.chmi.ciam.comparator.RepetitiveCdrAllocationComparator;
import selveria.cfmu.chmi.ciam.comparator.RepetitiveRsaAllocationComparator;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.NoFir;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.ciam.model.RepetitiveDay;
import selveria.cfmu.chmi.ciam.model.RepetitiveDayHelper;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.chmi.util.AltitudeComparator;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.common.iem.DateTimePeriod;
import selveria.cfmu.cua.domain.AbstractDate;
import selveria.cfmu.cua.domain.Altitude;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ExtSpecialDayTimeTable;
import selveria.cfmu.cua.domain.ExtendedDate;
import selveria.cfmu.cua.domain.ExtendedDatesPair;
import selveria.cfmu.cua.domain.ExtendedPeriod;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.TimeOfDay;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.AupStatement;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.LinkedCdrConfirmationStatus;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.ciam.Uup;
import selveria.cfmu.cua.domain.env.AupCategory;
import selveria.cfmu.cua.domain.env.common.ValidationClassification;
import selveria.cfmu.cua.domain.env.common.ValidationReport;
import selveria.cfmu.cua.domain.env.common.ValidationReportItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

@SuppressWarnings("LoopStatementThatDoesntLoop")
public class CiamUtil {

    /**
     * Orders any objects by their toString values, treating null as the empty string, so null
     * sorts before every non-empty string.
     */
    public static final Comparator<Object> GENERAL_COMPARATOR = new CiamUtil.GeneralComparator();
    /**
     * Orders TimeOfDay values with hours 0 to 5 ranked after 23, so 05:00 comes after 23:00; nulls
     * sort first.
     */
    public static final Comparator<TimeOfDay> TIMEOFDAY_COMPARATOR = new CiamUtil.TimeOfDayComparator();
    /**
     * Same ordering as TIMEOFDAY_COMPARATOR, for the chmi model's own TimeOfDay type.
     */
    public static final Comparator<selveria.cfmu.chmi.model.ciam.TimeOfDay> CHMI_TIMEOFDAY_COMPARATOR = new CiamUtil.ChmiTimeOfDayComparator();
    public static final Comparator<Altitude> ALTITUDE_COMPARATOR = new AltitudeComparator();
    public static final Comparator<AbstractDate> DATETIME_COMPARATOR = DateHelper.DATE_TIME_COMPARATOR;
    public static final Comparator<CdrAllocation> CDR_ALLOCATION_COMPARATOR = new CdrAllocationComparator();
    public static final Comparator<ChmiMergedCdrAllocation> CDR_MERGED_ALLOCATION_COMPARATOR = new CdrMergedAllocationComparator();
    public static final Comparator<RepetitiveCdrAllocation> REP_CDR_ALLOCATION_COMPARATOR = new RepetitiveCdrAllocationComparator();
    public static final Comparator<RepetitiveRsaAllocation> REP_RSA_ALLOCATION_COMPARATOR = new RepetitiveRsaAllocationComparator();
    public static final Comparator<String> BID_COMPARATOR = new BidComparator();

    // Private constructor => class should be only used as static methods holder.
    private CiamUtil() {
    }

    /**
     * System property read by both canCreateAupsInThePast and canPromoteToReleased; when it is
     * unset, Boolean.parseBoolean(null) yields false, so both rights default to off.
     */
    private static final String PROP_ALLOW_PAST_AUPS = "chmi.ciam.allowPastAups";

    /**
     * Shared formatter used only by getAupBusinessId, which locks on it while formatting.
     */
    private static final DateTimeFormat dateFormat = new DateTimeFormat("yyyy/MM/dd HH:mm");

    /**
     * Decides whether Aup creation in the past should be allowed.
     *
     * @return TRUE if Aup creation in the past should be allowed.
     */
    public static boolean canCreateAupsInThePast() {
        return Boolean.parseBoolean(System.getProperty(PROP_ALLOW_PAST_AUPS));
    }

    /**
     * Reads the same system property as canCreateAupsInThePast, so one setting switches both flags
     * together.
     */
    public static boolean canPromoteToReleased() {
        return Boolean.parseBoolean(System.getProperty(PROP_ALLOW_PAST_AUPS));
    }

    /**
     * A use plan is viewable unless every header is in INTENT status. When all of them are INTENT,
     * only CADF or MILO users, or an AMC user owning every listed AUP, may view it. An empty list
     * counts as all INTENT.
     */
    public static boolean canViewUsePlan(List<AupHeader> aupRefs, CiamAccessManager accessManager) {
        boolean allIntent = checkIfAllIntent(aupRefs);
        boolean isCadf = accessManager.isCadf();
        boolean isAmc = accessManager.isAmc();
        // Ownership is checked only for AMC users, so a non-AMC user never triggers the
        // business-id comparison.
        boolean isOwningAmc = isAmc && isOwningAmc(aupRefs, accessManager);
        boolean isMilo = accessManager.isMilo();

        return (!allIntent) || isOwningAmc || isCadf || isMilo;
    }

    /**
     * Returns false at the first header whose AMC business id differs from the user's own unit.
     * When the own unit is null, no header is compared and the result is true.
     */
    private static boolean isOwningAmc(List<AupHeader> aupRefs, CiamAccessManager accessManager) {
        boolean isOwningAmc = true;
        for (AupHeader aup : aupRefs) {
            if (accessManager.getOwnUnit() != null && !EnvObjectHeaderHelper.getBusinessId(aup.getAmcId()).equals(EnvObjectHeaderHelper.getBusinessId(accessManager.getOwnUnit()))) {
                return false;
            }
        }
        return isOwningAmc;
    }

    /**
     * Editing is granted to CADF users, to MILO users only when an AUP group is supplied, and to
     * AMC users whose own unit has a business id equal to the AUP's AMC business id.
     */
    public static boolean canEditUsePlan(AupHeader aupRef, CiamAccessManager accessManager, AupGroup aupGroup) {
        boolean isCadf = accessManager.isCadf();
        boolean isAmc = accessManager.isAmc();
        boolean isMilo = accessManager.isMilo();

        return (isCadf || (isMilo && (aupGroup != null)) || (isAmc && (EnvObjectHeaderHelper.getBusinessId(accessManager.getOwnUnit()) != null) && EnvObjectHeaderHelper.getBusinessId(aupRef.getAmcId()).equals(EnvObjectHeaderHelper.getBusinessId(accessManager.getOwnUnit()))));
    }


    /**
     * Returns the Query Simulation period
     *
     * @return Period covering the currently active AIRAC period extended by 28 days on each side
     */
    public static Period getQuerySimulationsPeriod() {
        // Scans every accessible data release and keeps the release date of the last one whose MDR
        // status name is OPS. Earlier OPS entries are overwritten, and opsDateTime stays null when
        // none matches.
        List<ChmiDataRelease> dtList = ChmiAccess.getChmiControllerInstance().getAccessibleDataReleaseList();
        DateTime opsDateTime = null;
        for (ChmiDataRelease dt : dtList) {
            if ((dt.getMdr() != null) && "OPS".equalsIgnoreCase(dt.getMdr().getReleaseStatus().name())) {
                opsDateTime = dt.getMdr().getReleaseId().getReleaseDate();
            }
        }
        // The AIRAC period containing the OPS date is widened by AiracHelper.AIRAC_LENGTH
        // milliseconds at both ends.
        Period currentAiracPeriod = AiracHelper.getAiracPeriod(opsDateTime);
        return PeriodHelper.createPeriod(currentAiracPeriod.getStart().getTime() - AiracHelper.AIRAC_LENGTH,
                                         currentAiracPeriod.getEnd().getTime() + AiracHelper.AIRAC_LENGTH);
    }

    /**
     * Returns the currently active AIRAC period
     *
     * @return Period representing the currently active AIRAC period
     */
    public static Period getCurrentAiracPeriod() {
        // Same OPS-release scan as getQuerySimulationsPeriod: the last matching release in list
        // order decides the date.
        List<ChmiDataRelease> dtList = ChmiAccess.getChmiControllerInstance().getAccessibleDataReleaseList();
        DateTime opsDateTime = null;
        for (ChmiDataRelease dt : dtList) {
            if ((dt.getMdr() != null) && "OPS".equalsIgnoreCase(dt.getMdr().getReleaseStatus().name())) {
                opsDateTime = dt.getMdr().getReleaseId().getReleaseDate();
            }
        }
        return AiracHelper.getAiracPeriod(opsDateTime);
    }

    /**
     * Recomputes confirmation only for the allocations whose RSA business id matches one of the
     * given headers; a null or empty array does nothing. An allocation is added once for each
     * header it matches.
     */
    private static void updateConfirmationStatus(AirspaceHeader[] rsaHeaders, AbstractAup aup) {
        if ((rsaHeaders != null) && (rsaHeaders.length > 0)) {
            List<RsaAllocation> allRsas = CiamUtil.getAllRsas(aup);
            List<RsaAllocation> rsas = new ArrayList<RsaAllocation>();
            for (AirspaceHeader rsaHeader : rsaHeaders) {
                for (RsaAllocation rsa : allRsas) {
                    if (EnvObjectHeaderHelper.getBusinessId(rsaHeader).equals(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()))) {
                        rsas.add(rsa);
                    }
                }
            }
            updateConfirmationStatus(rsas, aup);
        }
    }

    /**
     * Recomputes the confirmation status of every RSA allocation in every state of the AUP.
     */
    public static void updateConfirmationStatus(AbstractAup aup) {
        updateConfirmationStatus(CiamUtil.getAllRsas(aup), aup);
    }

    /**
     * Compares each header's status text to INTENT, ignoring case, and stops at the first
     * mismatch; an empty list yields true.
     */
    private static boolean checkIfAllIntent(List<AupHeader> aupRefs) {
        boolean allIntent = true;
        for (AupHeader aup : aupRefs) {
            if (!"INTENT".equalsIgnoreCase(aup.getStatus().toString())) {
                return false;
            }
        }
        return allIntent;
    }

    /**
     * For each given RSA allocation, counts the implicit CDRs that reference its RSA plus its FUA
     * restrictions, counts how many of those are confirmed, and sets ALL, NONE or SOME confirmed.
     * The map is built first so that each allocation looks up its CDRs instead of rescanning all
     * of them.
     */
    private static void updateConfirmationStatus(Collection<RsaAllocation> rsas, AbstractAup aup) {
        // map RSAs to CDRs for faster access
        List<CdrAllocation> cdrs = getAllImplicitCdrs(aup);
        Map<AirspaceHeader, List<CdrAllocation>> rsaMap = new HashMap<AirspaceHeader, List<CdrAllocation>>();
        for (CdrAllocation cdr : cdrs) {
            for (AirspaceHeader rsaHeader : cdr.getRsas()) {
                String bid = EnvObjectHeaderHelper.getBusinessId(rsaHeader);
                for (RsaAllocation rsa : rsas) {
                    // Only allocations whose RSA business id equals the CDR header's id are
                    // linked. The CDR is filed under that allocation's own header object, which is
                    // the key the lookup uses later.
                    if (!EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()).equals(bid)) continue;
                    List<CdrAllocation> list = rsaMap.get(rsa.getRsa());
                    if (list == null) {
                        list = new ArrayList<CdrAllocation>();
                        rsaMap.put(rsa.getRsa(), list);
                    }
                    list.add(cdr);
                    // Stops after the first matching allocation, so a CDR header is filed under
                    // one allocation's key even when several allocations share that business id.
                    break;
                }
            }
        } // end for cdrs

        // process each RSA
        for (RsaAllocation rsa : rsas) {
            // Example: two linked CDRs with one of them confirmed, plus one confirmed FUA
            // restriction, give count 2 and total 3, hence SOME_CONFIRMED.
            int count = 0; // # CDRs confirmed
            int total = 0; // # linked CdrAllocations

            // check linked CDRs
            List<CdrAllocation> linkedCdrs = rsaMap.get(rsa.getRsa());
            if (linkedCdrs != null) {
                total += linkedCdrs.size();
                for (CdrAllocation cdr : linkedCdrs) {
                    if (cdr.getConfirmed()) {
                        count++;
                    }
                }
            }

            // check FUA Requests
            if (rsa.getFuaRestrictions() != null) {
                total += rsa.getFuaRestrictions().length;
                for (FuaRestriction rs : rsa.getFuaRestrictions()) {
                    // A restriction whose confirmed flag is null counts toward the total but never
                    // counts as confirmed.
                    if (!rs.isConfirmedNull() && rs.getConfirmed()) {
                        count++;
                    }
                }
            }

            // determine confirmation status of current RSA
            if (count == total) {
                // This case is checked before the zero case, so an allocation with no linked CDRs
                // and no restrictions (count 0, total 0) is marked ALL_CONFIRMED.
                rsa.setConfirmationStatus(LinkedCdrConfirmationStatus.ALL_CONFIRMED);
            } else if (count == 0) {
                rsa.setConfirmationStatus(LinkedCdrConfirmationStatus.NONE_CONFIRMED);
            } else {
                rsa.setConfirmationStatus(LinkedCdrConfirmationStatus.SOME_CONFIRMED);
            }
        } // end for rsas
    }

    /**
     * Builds a readable label from the first state's AMC business id and the validity start and
     * end. The AUP must have at least one state and a validity period.
     */
    public static String getAupBusinessId(AbstractAup aup) {
        StringBuffer buf = new StringBuffer("AbstractAup for ");
        buf.append(EnvObjectHeaderHelper.getBusinessId(aup.getStates()[0].getAmcId()));
        buf.append(" (");
        // The shared static formatter is locked so that concurrent callers format one at a time.
        synchronized (CiamUtil.dateFormat) {
            buf.append(CiamUtil.dateFormat.format(aup.getValidity().getStart()));
            buf.append(" to ");
            buf.append(CiamUtil.dateFormat.format(aup.getValidity().getEnd()));
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Builds a time frame that starts on the day after the current date and runs to
     * DateHelper.ETERNITY.
     */
    private static ExtendedPeriod createExtendedPeriod() {
        ExtendedPeriod period = new ExtendedPeriod();
        period.setExtendedDatesPair(new ExtendedDatesPair());
        period.getExtendedDatesPair().setWef(new ExtendedDate());
        period.getExtendedDatesPair().setTil(new ExtendedDate());
        period.getExtendedDatesPair().getWef().setConcrete(DateUtil.getDayAfter(DateHelper.createDateTime()));
        period.getExtendedDatesPair().getTil().setConcrete(DateHelper.ETERNITY);
        return period;
    }

    /**
     * Wraps a copy of the allocation as a repetitive allocation that applies on all days from
     * tomorrow onward; the caller's allocation is not modified.
     */
    public static RepetitiveRsaAllocation createFromNonRepetitive(UnitHeader amcId, RsaAllocation rsa) {
        RepetitiveRsaAllocation rep = new RepetitiveRsaAllocation();
        rep.setAmcId(amcId);

        rep.setApplicability(new ExtSpecialDayTimeTable());
        rep.getApplicability().setTimeFrame(createExtendedPeriod());

        rep.getApplicability().setTimePattern(RepetitiveDayHelper.getPeriod(RepetitiveDay.ALLDAYS, null));

        rep.setRsaAllocation(rsa.copy());
        // The uid is the current time in milliseconds, as text.
        rep.setUid(Long.toString(System.currentTimeMillis()));

        return rep;
    }

    /**
     * Same wrapping as the RSA variant, but the copied CDR loses its RSA headers, so the
     * repetitive CDR is linked to no RSA.
     */
    public static RepetitiveCdrAllocation createFromNonRepetitive(UnitHeader amcId, CdrAllocation cdr) {
        RepetitiveCdrAllocation rep = new RepetitiveCdrAllocation();
        rep.setAmcId(amcId);

        rep.setApplicability(new ExtSpecialDayTimeTable());
        rep.getApplicability().setTimeFrame(createExtendedPeriod());

        rep.getApplicability().setTimePattern(RepetitiveDayHelper.getPeriod(RepetitiveDay.ALLDAYS, null));

        rep.setCdrAllocation(cdr.copy());
        rep.getCdrAllocation().setRsas(new AirspaceHeader[0]);
        rep.setUid(Long.toString(System.currentTimeMillis()));

        return rep;
    }

    /**
     * Creates an INTENT AUP with no states and a single-space remark. Callers must add states
     * before any add method can place statements, because those methods search the states array.
     */
    public static Aup createEmptyAup() {
        Aup aup = new Aup();

        aup.setLastUpdate(null);
        aup.setNihil(false);
        aup.setExpanded(false);
        aup.setSentToAme(false);
        aup.setRemark(" ");
        aup.setStates(new AupState[0]);
        aup.setStatus(AupStatus.INTENT);
        aup.setUid(Long.toString(System.currentTimeMillis()));

        // do not set amc and period as this is dependent on the context

        return aup;
    }

    /**
     * Returns the implicit CDRs that reference at least one of the given RSA business ids. The
     * inner break keeps each CDR at most once, and the result is re-sorted with
     * CDR_ALLOCATION_COMPARATOR.
     */
    public static List<CdrAllocation> getCdrs(Collection<String> rsaBids, AbstractAup aup) {
        List<CdrAllocation> cdrs = new ArrayList<CdrAllocation>();

        for (CdrAllocation cdr : getAllImplicitCdrs(aup)) {
            for (AirspaceHeader rsa : cdr.getRsas()) {
                if (rsaBids.contains(EnvObjectHeaderHelper.getBusinessId(rsa))) {
                    cdrs.add(cdr);
                    break;
                }
            }
        }

        Collections.sort(cdrs, CiamUtil.CDR_ALLOCATION_COMPARATOR);

        return cdrs;
    }

    /**
     * Collects the implicit RSA allocations state by state, in array order, without sorting.
     */
    public static List<RsaAllocation> getImplicitRsas(AbstractAup aup) {
        List<RsaAllocation> rsas = new ArrayList<RsaAllocation>();
        for (int i = 0; i < aup.getStates().length; i++) {
            AupState state = aup.getStates()[i];
            for (int j = 0; j < state.getImplicitRsas().length; j++) {
                rsas.add(state.getImplicitRsas()[j]);
            }
        }
        // todo sort?
        return rsas;
    }

    /**
     * Filters all RSA allocations by business id and keeps their state order.
     */
    public static List<RsaAllocation> getRsas(Collection<String> rsaBids, AbstractAup aup) {
        List<RsaAllocation> rsas = new ArrayList<RsaAllocation>();

        for (RsaAllocation rsa : getAllRsas(aup)) {
            if (rsaBids.contains(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()))) {
                rsas.add(rsa);
            }
        }

        return rsas;
    }

    /**
     * Flattens the RSA allocations of every state, in state order and then array order. The list
     * is new but holds the AUP's own allocation objects, so changes to them change the AUP.
     */
    public static List<RsaAllocation> getAllRsas(AbstractAup aup) {
        List<RsaAllocation> rsas = new ArrayList<RsaAllocation>();
        for (int i = 0; i < aup.getStates().length; i++) {
            AupState state = aup.getStates()[i];
            for (int j = 0; j < state.getRsas().length; j++) {
                rsas.add(state.getRsas()[j]);
            }
        }
        // todo sort?
        return rsas;
    }

    /**
     * Flattens the manual CDRs of all states and sorts them with CDR_ALLOCATION_COMPARATOR.
     */
    public static List<CdrAllocation> getAllManualCdrs(AbstractAup aup) {
        List<CdrAllocation> cdrs = new ArrayList<CdrAllocation>();
        for (int i = 0; i < aup.getStates().length; i++) {
            AupState state = aup.getStates()[i];
            for (int j = 0; j < state.getManualCdrs().length; j++) {
                cdrs.add(state.getManualCdrs()[j]);
            }
        }
        Collections.sort(cdrs, CiamUtil.CDR_ALLOCATION_COMPARATOR);
        return cdrs;
    }

    /**
     * Flattens the merged CDRs of all states and sorts them with the same comparator.
     */
    public static List<CdrAllocation> getAllMergedCdrs(AbstractAup aup) {
        List<CdrAllocation> cdrs = new ArrayList<CdrAllocation>();
        for (int i = 0; i < aup.getStates().length; i++) {
            AupState state = aup.getStates()[i];
            for (int j = 0; j < state.getMergedCdrs().length; j++) {
                cdrs.add(state.getMergedCdrs()[j]);
            }
        }
        Collections.sort(cdrs, CiamUtil.CDR_ALLOCATION_COMPARATOR);
        return cdrs;
    }

    /**
     * Flattens the implicit CDRs of all states and sorts them. The confirmation and lookup methods
     * here rely on this to find the CDRs linked to an RSA.
     */
    public static List<CdrAllocation> getAllImplicitCdrs(AbstractAup aup) {
        List<CdrAllocation> cdrs = new ArrayList<CdrAllocation>();
        for (int i = 0; i < aup.getStates().length; i++) {
            AupState state = aup.getStates()[i];
            for (int j = 0; j < state.getImplicitCdrs().length; j++) {
                cdrs.add(state.getImplicitCdrs()[j]);
            }
        }
        Collections.sort(cdrs, CiamUtil.CDR_ALLOCATION_COMPARATOR);
        return cdrs;
    }

    /**
     * Returns the implicit and manual CDRs in one sorted list; merged CDRs are not included.
     */
    public static List<CdrAllocation> getAllCdrs(AbstractAup aup) {
        List<CdrAllocation> cdrs = getAllImplicitCdrs(aup);
        cdrs.addAll(getAllManualCdrs(aup));
        Collections.sort(cdrs, CiamUtil.CDR_ALLOCATION_COMPARATOR);
        return cdrs;
    }

    /**
     * Collects the FIR/UIR headers of all RSA allocations and of the given merged CDRs. The
     * TreeSet with AirspaceHeaderComparator removes duplicates and keeps the headers ordered.
     */
    public static Set<AirspaceHeader> getAllFirUir(AbstractAup aup,
                                                   List<ChmiMergedCdrAllocation> mergedCdrs) {
        Set<AirspaceHeader> firUirSet = new TreeSet<AirspaceHeader>(new AirspaceHeaderComparator());
        List<RsaAllocation> rsas = CiamUtil.getAllRsas(aup);

        for (RsaAllocation rsa : rsas) {
            // An item with no FIR/UIR adds the NoFir singleton instead, so such items still appear
            // as one group.
            if (rsa.getFirUirIds().length != 0) {
                for (AirspaceHeader firUir : rsa.getFirUirIds()) {
                    firUirSet.add(firUir);
                }
            } else {
                firUirSet.add(NoFir.getInstance());
            }
        }

        for (ChmiMergedCdrAllocation cdr : mergedCdrs) {
            if (cdr.getMergeResult().getFirUirIds().length != 0) {
                for (AirspaceHeader firUir : cdr.getMergeResult().getFirUirIds()) {
                    firUirSet.add(firUir);
                }
            } else {
                firUirSet.add(NoFir.getInstance());
            }
        }

        return firUirSet;
    }

    /**
     * Same collection as the AUP variant, over the container's visible repetitive RSAs and CDRs.
     */
    public static Set<AirspaceHeader> getAllFirUir(RepetitiveContainer rep) {
        Set<AirspaceHeader> firUirSet = new TreeSet<AirspaceHeader>(new AirspaceHeaderComparator());
        List<RepetitiveRsaAllocation> rsas = rep.getVisibleRepetitiveRsas();

        for (RepetitiveRsaAllocation rsa : rsas) {
            if (rsa.getRsaAllocation().getFirUirIds().length != 0) {
                for (AirspaceHeader firUir : rsa.getRsaAllocation().getFirUirIds()) {
                    firUirSet.add(firUir);
                }
            } else {
                firUirSet.add(NoFir.getInstance());
            }
        }

        List<RepetitiveCdrAllocation> cdrs = rep.getVisibleRepetitiveCdrs();
        for (RepetitiveCdrAllocation cdr : cdrs) {
            if (cdr.getCdrAllocation().getFirUirIds().length != 0) {
                for (AirspaceHeader firUir : cdr.getCdrAllocation().getFirUirIds()) {
                    firUirSet.add(firUir);
                }
            } else {
                firUirSet.add(NoFir.getInstance());
            }
        }

        return firUirSet;
    }

    /**
     * Gathers every FUA restriction of every RSA allocation; allocations whose restriction array
     * is null are skipped.
     */
    public static List<FuaRestriction> getAllFuaRs(AbstractAup aup) {
        List<FuaRestriction> fuaRsList = new ArrayList<FuaRestriction>();

        for (RsaAllocation alloc : CiamUtil.getAllRsas(aup)) {
            if (alloc.getFuaRestrictions()!=null) {
                fuaRsList.addAll(Arrays.asList(alloc.getFuaRestrictions()));
            }
        }

        return fuaRsList;
    }

    /**
     * Returns the first state whose period encloses both times, bounds included. Returns null when
     * states is null or when no single state covers the whole span, for example a statement that
     * crosses from one state into the next.
     */
    public static AupState getAupStateContaining(AbstractAup aup, DateTime start, DateTime end) {
        AupState[] states = aup.getStates();

        if (states == null) {
            return null;
        }

        // Example: with states 00:00–12:00 and 12:00–24:00, a statement 10:00–12:00 fits the first
        // state, while 10:00–14:00 fits neither and yields null.
        for (AupState state : states) {
            if ((start.getTime() >= state.getPeriod().getStart().getTime()) &&
                (end.getTime() <= state.getPeriod().getEnd().getTime())) {
                return state;
            }
        }

        return null;
    }

    /**
     * Builds a header that copies the bid, uid, validity in milliseconds, status, last update and
     * the first state's AMC; any other AbstractAup subtype yields null.
     */
    public static AupHeader createAupHeader(AbstractAup aup) {

        AupHeader aupId;
        // An Aup gives a header with update set to false, and a Uup gives one with update set to
        // true.
        if (aup instanceof Aup) {
            aupId = new AupHeader();
            aupId.setUpdate(false);
        } else if (aup instanceof Uup) {
            aupId = new AupHeader();
            aupId.setUpdate(true);
        } else {
            return null;
        }

        aupId.setBusinessId(aup.getBid());
        aupId.setUid(aup.getUid());
        Period aupValidityPeriod = aup.getValidity();
        DateTimePeriod validity = null;
        if (aupValidityPeriod != null) {
            validity = new DateTimePeriod();
            validity.setStart(aupValidityPeriod.getStart().getTime());
            validity.setEnd(aupValidityPeriod.getEnd().getTime());
        }
        aupId.setValidity(validity);
        aupId.setAmcId(aup.getStates()[0].getAmcId());
        aupId.setStatus(aup.getStatus());
        // The last update must be non-null and the AUP must have at least one state, or the calls
        // above fail.
        aupId.setLastUpdate(aup.getLastUpdate().getTime());

        return aupId;
    }

    /**
     * Wraps a fresh empty Aup together with an empty availability array.
     */
    public static EditableAup createEmptyEditableAup() {
        EditableAup aup = new EditableAup();
        aup.setAup(CiamUtil.createEmptyAup());
        aup.setAvailabilities(new RsaAllocation[0]);
        return aup;
    }

    /**
     * True only if some report item is classified FATAL; a null report or a null error array gives
     * false.
     */
    public static boolean isErrors(ValidationReport report) {
        ValidationReportItem [] errors = report!=null ? report.getErrors() : new ValidationReportItem[0];

        if (errors != null) {
            for(int i=0; i < errors.length; i++) {
                if (errors[i].getClassification() == ValidationClassification.FATAL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for the message "Timestamp mismatch", ignoring case, among the report's error items; a
     * null report gives false.
     */
    public static boolean isTimeStampError(ValidationReport report) {
        ValidationReportItem [] errors = report!=null ? report.getErrors() : new ValidationReportItem[0];

        if (errors != null) {
            for (int i = 0; i < errors.length; i++) {
                if ("Timestamp mismatch".equalsIgnoreCase(errors[i].getErrorMessage())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repeatedly merges statements that share category, flight level range and RSA uid and that
     * touch or overlap in time, until a pass merges nothing. Each incoming statement is merged
     * with the first compatible one already collected; that one is removed and the merged result
     * is appended, so the output order can differ from the input order.
     */
    public static List<RsaAllocation> joinRsaStatements(List<RsaAllocation> original) {
        List<RsaAllocation> joined = new ArrayList<RsaAllocation>();

        // iterate over original rsas
        for (RsaAllocation originalRsa : original) {
            // see if we can join with any already joined Rsas
            RsaAllocation joinedRsa = null;
            for (Iterator<RsaAllocation> it = joined.iterator();it.hasNext();) {
                RsaAllocation alreadyJoinedRsa = it.next();
                joinedRsa = joinRsaStatements(originalRsa, alreadyJoinedRsa);
                if (joinedRsa != null) {
                    it.remove();
                    break;
                }
            }
            if (joinedRsa != null) {
                joined.add(joinedRsa);
            } else {
                joined.add(originalRsa);
            }
        }

        // loop if we found a join
        if (original.size() != joined.size()) {
            // A shorter result means at least one merge happened, and a merged statement may now
            // touch another, so another pass runs. Example: 10–11, 12–13, 11–12 first become 12–13
            // and 10–12; the second pass joins these into 10–13, and a third pass finds nothing
            // more.
            joined = joinRsaStatements(joined);
        }

        return joined;
    }

    /**
     * Same fixed-point merging for CDRs, which must also share route, from point, to point and the
     * publication exclusion flag.
     */
    public static List<CdrAllocation> joinCdrStatements(List<CdrAllocation> original) {
        List<CdrAllocation> joined = new ArrayList<CdrAllocation>();

        // iterate over original Cdrs
        for (CdrAllocation originalCdr: original) {
            // see if we can join with any already joined Cdrs
            CdrAllocation joinedCdr = null;
            for (Iterator<CdrAllocation> it = joined.iterator(); it.hasNext();) {
                CdrAllocation alreadyJoinedCdr = it.next();
                joinedCdr = joinCdrStatements(originalCdr, alreadyJoinedCdr);
                if (joinedCdr != null) {
                    it.remove();
                    break;
                }
            }
            if (joinedCdr != null) {
                joined.add(joinedCdr);
            } else {
                joined.add(originalCdr);
            }
        }

        // loop if we found a join
        if (original.size() != joined.size()) {
            joined = joinCdrStatements(joined);
        }

        return joined;
    }

    // Returns joined RsaAllocation in case join is possible, else null
    private static RsaAllocation joinRsaStatements(RsaAllocation rsa1, RsaAllocation rsa2) {
        // Any difference in category, minimum or maximum flight level value, or RSA uid makes the
        // pair incompatible and returns null.
        if (rsa1.getAupCategory() != rsa2.getAupCategory() ||
            rsa1.getFlRange().getMin().getValue() != rsa2.getFlRange().getMin().getValue() ||
            rsa1.getFlRange().getMax().getValue() != rsa2.getFlRange().getMax().getValue() ||
            !rsa1.getRsa().getUid().equals(rsa2.getRsa().getUid())) {
            return null;
        }
        long rsa1Start = rsa1.getStartTime().getTime();
        long rsa1End = rsa1.getEndTime().getTime();
        long rsa2Start = rsa2.getStartTime().getTime();
        long rsa2End = rsa2.getEndTime().getTime();

        // if previous timestamp equals start of next
        if ((rsa1End == rsa2Start) || (rsa1Start == rsa2End)) {
            // join attributes with minimum and maximum timestamps
            RsaAllocation joined = rsa1.copy();
            // Touching statements are chained: if rsa1 ends where rsa2 starts, the copy takes
            // rsa2's end; otherwise it takes rsa2's start. Example: 08:00–10:00 and 10:00–12:00
            // yield 08:00–12:00.
            if (rsa1End == rsa2Start) {
                joined.setEndTime(rsa2.getEndTime().copy());
            } else if (rsa1Start == rsa2End) {
                joined.setStartTime(rsa2.getStartTime().copy());
            }
            return joined;
        }
        // if current starts within previous
        else if ((rsa1Start >= rsa2Start) && (rsa1Start <= rsa2End)) {
            // rsa1 starts inside rsa2, so the result starts at rsa2's start and ends at the later
            // of the two ends. Example: rsa1 11:00–14:00 and rsa2 10:00–12:00 give 10:00–14:00.
            RsaAllocation joined = rsa1.copy();
            joined.setStartTime(rsa2.getStartTime().copy());
            if (rsa1End >= rsa2End){
              joined.setEndTime(rsa1.getEndTime().copy());
            }else{
              joined.setEndTime(rsa2.getEndTime().copy());
            }
            return joined;
        }
        // if current starts before previous and overlaps it
        else if ((rsa1Start < rsa2Start) && (rsa1End >= rsa2Start)) {
            // rsa1 starts first and reaches into rsa2, so the result keeps rsa1's start and the
            // later end. Disjoint pairs fall through to null. Every result is a copy of rsa1, so
            // its other attributes win.
            RsaAllocation joined = rsa1.copy();
            joined.setStartTime(rsa1.getStartTime().copy());
            if (rsa1End >= rsa2End){
              joined.setEndTime(rsa1.getEndTime().copy());
            }else{
              joined.setEndTime(rsa2.getEndTime().copy());
            }
            return joined;
        }
        // and if all else fails
        return null;
    }

    // Returns joined CdrAllocation in case join is possible, else null
    private static CdrAllocation joinCdrStatements(CdrAllocation cdr1, CdrAllocation cdr2) {

        // A CDR pair joins only if category, flight level values, route, from point, to point and
        // publication exclusion all match; otherwise the result is null.
        if ( cdr1.getCdrCategory() != cdr2.getCdrCategory() ||
             cdr1.getFlRange().getMin().getValue() != cdr2.getFlRange().getMin().getValue() ||
             cdr1.getFlRange().getMax().getValue() != cdr2.getFlRange().getMax().getValue() ||
             !cdr1.getRoute().getUid().equals(cdr2.getRoute().getUid()) ||
             !cdr1.getFromPoint().getUid().equals(cdr2.getFromPoint().getUid()) ||
             !cdr1.getToPoint().getUid().equals(cdr2.getToPoint().getUid()) ||
             (cdr1.getExcludeFromPublication() != cdr2.getExcludeFromPublication()) ) {
          return null;
        }

        // The time handling mirrors the RSA join: touching or overlapping intervals merge into one
        // copy of cdr1 that spans both.
        long cdr1Start = cdr1.getStartTime().getTime();
        long cdr1End = cdr1.getEndTime().getTime();
        long cdr2Start = cdr2.getStartTime().getTime();
        long cdr2End = cdr2.getEndTime().getTime();

        // if previous timestamp equals start of next
        if ((cdr1End == cdr2Start) || (cdr1Start == cdr2End)) {
            // join attributes with minimum and maximum timestamps
            CdrAllocation joined = cdr1.copy();
            // Example: cdr1 14:00–16:00 and cdr2 12:00–14:00 meet at 14:00, so the copy takes
            // cdr2's start and becomes 12:00–16:00.
            if (cdr1End == cdr2Start) {
                joined.setEndTime(cdr2.getEndTime().copy());
            } else if (cdr1Start == cdr2End) {
                joined.setStartTime(cdr2.getStartTime().copy());
            }
            return joined;
        }
        // if current starts within previous
        else if ((cdr1Start >= cdr2Start) && (cdr1Start <= cdr2End)) {
            CdrAllocation joined = cdr1.copy();
            joined.setStartTime(cdr2.getStartTime().copy());
            if (cdr1End >= cdr2End){
             joined.setEndTime(cdr1.getEndTime().copy());
            }else{
             joined.setEndTime(cdr2.getEndTime().copy());
            }

            return joined;
        }
        // if current starts before previous and overlaps it
        else if ((cdr1Start < cdr2Start) && (cdr1End >= cdr2Start)) {
            CdrAllocation joined = cdr1.copy();
            joined.setStartTime(cdr1.getStartTime().copy());
            if (cdr1End >= cdr2End){
              joined.setEndTime(cdr1.getEndTime().copy());
            }else{
              joined.setEndTime(cdr2.getEndTime().copy());
            }

            return joined;
        }
        // and if all else fails
        return null;
    }


    /**
     * True if any item in the report's error array is classified WARNING; a null report or a null
     * array gives false.
     */
    public static boolean isWarnings(ValidationReport report) {
        ValidationReportItem [] errors = report!=null ? report.getErrors() : new ValidationReportItem[0];
        if (errors != null) {
            for (int i = 0; i < errors.length; i++) {
                if (errors[i].getClassification() == ValidationClassification.WARNING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A period running from DateHelper.EPOCH to DateHelper.ETERNITY.
     */
    public static Period getUnlimitedPeriod() {
        Period period = new Period();
        period.setStart(DateHelper.EPOCH);
        period.setEnd(DateHelper.ETERNITY);
        return period;
    }

    

    private static class GeneralComparator implements Comparator<Object> {

        
        @Override
        public int compare(Object o1, Object o2) {
            // Nulls become the empty string before the toString values are compared.
            if (o1 == null) {
                o1 = "";
            }
            if (o2 == null) {
                o2 = "";
            }
            return o1.toString().compareTo(o2.toString());
        }
    }

    // todo - COMPARATORS to be moved in factory

    private static class TimeOfDayComparator implements Comparator<TimeOfDay> {

        
        @Override
        public int compare(TimeOfDay o1, TimeOfDay o2) {
            // Two nulls are equal, and a single null sorts before a non-null value.
            if ((o1 == null) || (o2 == null)) {
                if (o1 == o2) {
                    return 0;
                } else if (o1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                // When the hours are equal, the minute difference decides, so 23:10 comes before
                // 23:40.
                if (o1.getHour() == o2.getHour()) {
                    return o1.getMinute() - o2.getMinute();
                } else {
                    // Hours 0 to 5 are shifted by 24 so that they rank after the evening hours.
                    // Example: 02:00 becomes 26 and 22:00 stays 22, giving 26 − 22 = 4, so 02:00
                    // sorts after 22:00.
                    int realHour1 = o1.getHour() >= 0 && o1.getHour() < 6 ? o1.getHour() + 24 : o1.getHour();
                    int realHour2 = o2.getHour() >= 0 && o2.getHour() < 6 ? o2.getHour() + 24 : o2.getHour();
                    return realHour1 - realHour2;
                }
            }
        }
    }


    /**
     * Same null handling and hour shift as TimeOfDayComparator, for the chmi model TimeOfDay.
     */
    private static class ChmiTimeOfDayComparator implements Comparator<selveria.cfmu.chmi.model.ciam.TimeOfDay> {

        
        @Override
        public int compare(selveria.cfmu.chmi.model.ciam.TimeOfDay o1, selveria.cfmu.chmi.model.ciam.TimeOfDay o2) {
            if ((o1 == null) || (o2 == null)) {
                if (o1 == o2) {
                    return 0;
                } else if (o1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                if (o1.getHour() == o2.getHour()) {
                    return o1.getMinute() - o2.getMinute();
                } else {
                    int realHour1 = o1.getHour() >= 0 && o1.getHour() < 6 ? o1.getHour() + 24 : o1.getHour();
                    int realHour2 = o2.getHour() >= 0 && o2.getHour() < 6 ? o2.getHour() + 24 : o2.getHour();
                    return realHour1 - realHour2;
                }
            }
        }
    }

    

    /**
     * Removes JPC statement from a list by comparing by identity (==).
     *
     * @param <S>       JPC type (RsaAllocation/CdrAllocation...)
     * @param list      list containing JPC statements.
     * @param statement statement to remove.
     */
    private static <S> boolean removeStatementFromList(List<S> list, S statement) {
        boolean removed = false;
        for (Iterator<S> it = list.iterator(); it.hasNext();) {
            // The comparison is by identity, so an equal but distinct object is not removed, and
            // only the first identical entry is removed.
            if (it.next() == statement) {
                it.remove();
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Removes the given CDR object from the first state that holds it, looking at implicit CDRs
     * before manual ones, then recomputes the confirmation of the RSAs that the CDR referenced.
     */
    public static void removeCdr(AbstractAup aup, CdrAllocation cdr) {
        for (AupState state : aup.getStates()) {
            boolean removed;
            // The arrays are copied into lists, edited, and then set back whole through the
            // setters.
            List<CdrAllocation> implicitCdrs = new ArrayList<CdrAllocation>(Arrays.asList(state.getImplicitCdrs()));
            removed = CiamUtil.removeStatementFromList(implicitCdrs, cdr);
            if (removed) {
                state.setImplicitCdrs(implicitCdrs.toArray(new CdrAllocation[implicitCdrs.size()]));
            } else {
                List<CdrAllocation> manualCdrs = new ArrayList<CdrAllocation>(Arrays.asList(state.getManualCdrs()));
                removed = CiamUtil.removeStatementFromList(manualCdrs, cdr);
                if (removed) {
                    state.setManualCdrs(manualCdrs.toArray(new CdrAllocation[manualCdrs.size()]));
                }
            }

            // Manual CDRs carry no RSA headers, so removing one leaves the confirmation statuses
            // unchanged.
            if (removed) {
                updateConfirmationStatus(cdr.getRsas(), aup);
                break;
            }
        }
    }

    /**
     * The public removal also drops the implicit CDRs that depend only on this RSA once its last
     * allocation is gone.
     */
    public static void removeRsa(AbstractAup aup, RsaAllocation rsa) {
        removeRsa(aup, rsa, false);
    }

    /**
     * When addFollows is true, the caller adds a replacement allocation right away, so the
     * dropping of implicit CDRs is skipped.
     */
    private static void removeRsa(AbstractAup aup, RsaAllocation rsa, boolean addFollows) {
        for (AupState state : aup.getStates()) {
            List<RsaAllocation> rsas = new ArrayList<RsaAllocation>(Arrays.asList(state.getRsas()));
            if (CiamUtil.removeStatementFromList(rsas, rsa)) {
                state.setRsas(rsas.toArray(new RsaAllocation[rsas.size()]));

                // This is checked after the removal. Only when no state still allocates this RSA
                // business id are the implicit CDRs whose headers all name it dropped, by calling
                // attachExpandedCdrsForSomeRsas with an empty list.
                if (!addFollows && !CiamUtil.isRsaAllocated(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()), aup)) {
                    Set<String> rsaBid = new HashSet<String>();
                    rsaBid.add(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()));
                    attachExpandedCdrsForSomeRsas(aup, rsaBid, new ArrayList<CdrAllocation>());
                }

                break;
            }
        }
    }

    /**
     * True when one state encloses the statement's whole time span, which is the same test the add
     * methods apply before inserting.
     */
    public static boolean matchesAupSubperiod(AbstractAup aup, AupStatement statement) {
        return (getAupStateContaining(aup, statement.getStartTime(), statement.getEndTime()) != null);
    }

    /**
     * Empties the RSA, implicit CDR and manual CDR arrays of every state; merged CDRs are left as
     * they are.
     */
    public static void clearRsasAndCdrs(AbstractAup aup) {
        for (AupState state : aup.getStates()) {
            state.setRsas(new RsaAllocation[0]);
            state.setImplicitCdrs(new CdrAllocation[0]);
            state.setManualCdrs(new CdrAllocation[0]);
        }
    }

    /**
     * Whether the RSA was already allocated is decided before the insertion, since afterwards the
     * lookup would always find it.
     */
    public static void addRsa(AbstractAup aup, RsaAllocation rsa) throws CrossingAiracSwitchException {
        addRsa(aup, rsa, CiamUtil.isRsaAllocated(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()), aup));
    }

    private static void addRsa(AbstractAup aup, RsaAllocation rsa, boolean wasAlreadyAllocated)
            throws CrossingAiracSwitchException {
        // A statement spanning two states is rejected before anything changes, so a failed add
        // leaves the AUP as it was.
        AupState state = getAupStateContaining(aup, rsa.getStartTime(), rsa.getEndTime());

        if (state == null) {
            throw new CrossingAiracSwitchException();
        }

        List<RsaAllocation> newRsas = new ArrayList<RsaAllocation>(Arrays.asList(state.getRsas()));
        newRsas.add(rsa);
        state.setRsas(newRsas.toArray(new RsaAllocation[newRsas.size()]));

        // For the first allocation of an RSA, the implicit CDRs in every state whose only RSA
        // header is this RSA are removed; CDRs shared with other RSAs stay.
        if (!wasAlreadyAllocated) {
            for (AupState aupState : aup.getStates()) {
                List<CdrAllocation> toKeep = new ArrayList<CdrAllocation>(Arrays.asList(aupState.getImplicitCdrs()));
                for (Iterator<CdrAllocation> it = toKeep.iterator(); it.hasNext();) {
                    CdrAllocation cdr = it.next();
                    if ((cdr.getRsas().length == 1) &&
                        EnvObjectHeaderHelper.getBusinessId(cdr.getRsas()[0]).equals(
                                EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()))) {
                        it.remove();
                    }
                }
                aupState.setImplicitCdrs(toKeep.toArray(new CdrAllocation[toKeep.size()]));
            }
        }

        // Only the new allocation's status is recomputed; other allocations are not revisited.
        updateConfirmationStatus(Arrays.asList(new RsaAllocation[]{rsa}), aup);
    }

    /**
     * Inserts the CDR into the enclosing state's manual or implicit array and recomputes the
     * statuses of the RSAs it references. A CDR that crosses states throws before any change is
     * made.
     */
    public static void addCdr(AbstractAup aup, CdrAllocation cdr, boolean isManual)
            throws CrossingAiracSwitchException {
        AupState state = getAupStateContaining(aup, cdr.getStartTime(), cdr.getEndTime());
        if (state == null) {
            throw new CrossingAiracSwitchException();
        }

        List<CdrAllocation> newCdrs =
                new ArrayList<CdrAllocation>(Arrays.asList(isManual ? state.getManualCdrs() : state.getImplicitCdrs()));
        newCdrs.add(cdr);

        if (isManual) {
            // Manual CDRs are stored with no RSA headers, so the status update below has nothing
            // to recompute for them.
            cdr.setRsas(new AirspaceHeader[0]);
            state.setManualCdrs(newCdrs.toArray(new CdrAllocation[newCdrs.size()]));
        } else {
            state.setImplicitCdrs(newCdrs.toArray(new CdrAllocation[newCdrs.size()]));
        }

        updateConfirmationStatus(cdr.getRsas(), aup);
    }

    /**
     * The enclosing state is checked before the old CDR is removed, so an edit that would cross
     * states throws and keeps the previous CDR.
     */
    public static void cdrEdited(AbstractAup aup, CdrAllocation previousCdr, CdrAllocation newCdr, boolean isManual)
            throws CrossingAiracSwitchException {
        AupState state = getAupStateContaining(aup, newCdr.getStartTime(), newCdr.getEndTime());
        if (state == null) {
            throw new CrossingAiracSwitchException();
        }
        removeCdr(aup, previousCdr);
        // Whichever list the old CDR came from, the replacement is stored as a manual CDR with no
        // RSA headers.
        newCdr.setRsas(new AirspaceHeader[0]);
        addCdr(aup, newCdr, true);
    }

    /**
     * Validates the new span first, then swaps the allocations with both flags set, so implicit
     * CDRs are stripped neither on removal nor on insertion.
     */
    public static void rsaEdited(AbstractAup aup, RsaAllocation previousRsa, RsaAllocation newRsa)
            throws CrossingAiracSwitchException {
        AupState state = getAupStateContaining(aup, newRsa.getStartTime(), newRsa.getEndTime());
        if (state == null) {
            throw new CrossingAiracSwitchException();
        }
        // The previous allocation is matched by identity; if it is not present, nothing is removed
        // and the new allocation is still added.
        removeRsa(aup, previousRsa, true);
        addRsa(aup, newRsa, true);
    }

    /**
     * The state check uses the RSA's span, not the restriction's. The restriction array is rebuilt
     * with the new entry appended before the RSA's status is recomputed.
     */
    public static void addFuaRestriction(AbstractAup aup, RsaAllocation rsa, FuaRestriction fuaRestriction)
            throws CrossingAiracSwitchException {
        AupState state = getAupStateContaining(aup, rsa.getStartTime(), rsa.getEndTime());
        if (state == null) {
            throw new CrossingAiracSwitchException();
        }

        List<FuaRestriction> fuaRestrictions = new ArrayList<FuaRestriction>();
        if (rsa.getFuaRestrictions()!=null) {
            fuaRestrictions.addAll(Arrays.asList(rsa.getFuaRestrictions()));
        }
        fuaRestrictions.add(fuaRestriction);
        rsa.setFuaRestrictions(fuaRestrictions.toArray(new FuaRestriction[0]));

        updateConfirmationStatus(Arrays.asList(new RsaAllocation[]{rsa}), aup);
    }

    /**
     * Removes the restriction by identity; the status is recomputed only if the restriction was
     * found.
     */
    public static void removeFuaRestriction(AbstractAup aup, RsaAllocation rsa, FuaRestriction fuaRestriction) {
        List<FuaRestriction> fuaRestrictions = new ArrayList<FuaRestriction>();
        if (rsa.getFuaRestrictions()!=null) {
            fuaRestrictions.addAll(Arrays.asList(rsa.getFuaRestrictions()));
        }
        if (removeStatementFromList(fuaRestrictions, fuaRestriction)) {
            rsa.setFuaRestrictions(fuaRestrictions.toArray(new FuaRestriction[0]));
            updateConfirmationStatus(Arrays.asList(new RsaAllocation[]{rsa}), aup);
        }
    }

    /**
     * Checks the RSA span, then removes the old restriction and appends the new one, so the edited
     * restriction moves to the end of the array.
     */
    public static void fuaRestrictionEdited(AbstractAup aup, RsaAllocation rsa,
                                            FuaRestriction previousFuaRestriction, FuaRestriction newFuaRestriction)
            throws CrossingAiracSwitchException {
        AupState state = getAupStateContaining(aup, rsa.getStartTime(), rsa.getEndTime());
        if (state == null) {
            throw new CrossingAiracSwitchException();
        }
        removeFuaRestriction(aup, rsa, previousFuaRestriction);
        addFuaRestriction(aup, rsa, newFuaRestriction);
    }

    /**
     * The target RSAs are those referenced by the current implicit CDRs or by the new CDRs, minus
     * any RSA that still has an allocation, so the CDRs of allocated RSAs are kept.
     */
    public static void attachExpandedCdrsForAllUnallocatedRsas(AbstractAup aup, List<CdrAllocation> cdrs) {
        Set<String> expandedRsaBids = CiamUtil.getRsaBidsFromCdrs(CiamUtil.getAllImplicitCdrs(aup));
        expandedRsaBids.addAll(CiamUtil.getRsaBidsFromCdrs(cdrs));
        expandedRsaBids.removeAll(CiamUtil.getAllocatedRsaBids(aup));
        attachExpandedCdrsForSomeRsas(aup, expandedRsaBids, cdrs);
    }

    /**
     * Convenience form that wraps a single business id in a set.
     */
    public static void attachExpandedCdrsForSomeRsas(AbstractAup aup, String expandedRsaBid, List<CdrAllocation> cdrs) {
        Set<String> bids = new HashSet<String>();
        bids.add(expandedRsaBid);
        attachExpandedCdrsForSomeRsas(aup, bids, cdrs);
    }

    /**
     * Drops every implicit CDR whose RSA headers are all in the given set, adds the new CDRs to
     * the states that enclose them, writes the lists back and recomputes the confirmation of all
     * RSAs.
     */
    public static void attachExpandedCdrsForSomeRsas(AbstractAup aup, Set<String> expandedRsaBids,
                                                     List<CdrAllocation> cdrs) {
        Map<AupState, List<CdrAllocation>> state2Cdrs = new HashMap<AupState, List<CdrAllocation>>();

        for (AupState state : aup.getStates()) {
            state2Cdrs.put(state, new ArrayList<CdrAllocation>(Arrays.asList(state.getImplicitCdrs())));
        }

        // The lists are copied per state so that all removals and additions happen before any
        // state array is replaced.
        for (List<CdrAllocation> stateCdrs : state2Cdrs.values()) {
            for (Iterator<CdrAllocation> it = stateCdrs.iterator(); it.hasNext();) {
                CdrAllocation cdr = it.next();
                // An implicit CDR with no RSA headers leaves this flag true and is therefore
                // removed as well.
                boolean allRsasReexpanded = true;
                for (AirspaceHeader rsa : cdr.getRsas()) {
                    if (!expandedRsaBids.contains(EnvObjectHeaderHelper.getBusinessId(rsa))) {
                        allRsasReexpanded = false;
                        break;
                    }
                }
                if (allRsasReexpanded) {
                    it.remove();
                }
            }
        }

        // New CDRs whose span fits no single state are dropped without an error.
        for (CdrAllocation cdr : cdrs) {
            AupState state = getAupStateContaining(aup, cdr.getStartTime(), cdr.getEndTime());
            if (state != null) {
                state2Cdrs.get(state).add(cdr);
            }
        }

        for (Map.Entry<AupState, List<CdrAllocation>> entry : state2Cdrs.entrySet()) {
            AupState state = entry.getKey();
            List<CdrAllocation> cdrList = entry.getValue();
            state.setImplicitCdrs(cdrList.toArray(new CdrAllocation[cdrList.size()]));
        }

        // A full recompute is done because the CDRs of several RSAs may have changed.
        updateConfirmationStatus(aup);
    }

    /**
     * The business ids of the RSAs that have at least one allocation in any state.
     */
    public static Set<String> getAllocatedRsaBids(AbstractAup aup) {
        Set<String> bids = new HashSet<String>();
        for (RsaAllocation rsa : CiamUtil.getAllRsas(aup)) {
            bids.add(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()));
        }
        return bids;
    }

    /**
     * The business ids of every RSA header referenced by the given CDRs, without duplicates.
     */
    private static Set<String> getRsaBidsFromCdrs(List<CdrAllocation> cdrs) {
        Set<String> bids = new HashSet<String>();
        for (CdrAllocation cdr : cdrs) {
            for (AirspaceHeader rsa : cdr.getRsas()) {
                bids.add(EnvObjectHeaderHelper.getBusinessId(rsa));
            }
        }
        return bids;
    }

    /**
     * Stops at the first state allocation whose RSA business id equals the given id.
     */
    public static boolean isRsaAllocated(String rsaBid, AbstractAup aup) {
        boolean found = false;
        for (AupState state : aup.getStates()) {
            for (RsaAllocation rsa : state.getRsas()) {
                if (EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()).equals(rsaBid)) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Moves the statement's UTC time of day onto the AUP start day. A start earlier than the AUP
     * start, or an end at or before it, is pushed to the next day. Example: the AUP starts at
     * 06:00 on day D and the statement runs 22:00–02:00; the start becomes D 22:00, and the end D
     * 02:00 is not after D 06:00, so it becomes D+1 02:00.
     */
    public static void matchStatementToAupPeriod(AupStatement statement, Period aupPeriod) {
        Calendar aupCal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        aupCal.setTimeInMillis(aupPeriod.getStart().getTime());
        Calendar cal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        cal.setLenient(true);

        cal.setTimeInMillis(statement.getStartTime().getTime());
        cal.set(Calendar.YEAR, aupCal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, aupCal.get(Calendar.DAY_OF_YEAR));
        // Lenient mode lets DAY_OF_YEAR + 1 roll over into the next year at year end.
        if (cal.getTimeInMillis() < aupCal.getTimeInMillis()) {
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        }
        statement.setStartTime(DateHelper.createDateTime(cal.getTimeInMillis()));

        cal.setTimeInMillis(statement.getEndTime().getTime());
        cal.set(Calendar.YEAR, aupCal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, aupCal.get(Calendar.DAY_OF_YEAR));
        // The end uses <= so that an end equal to the AUP start becomes the following day's
        // instant, which keeps the end after the start.
        if (cal.getTimeInMillis() <= aupCal.getTimeInMillis()) {
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        }
        statement.setEndTime(DateHelper.createDateTime(cal.getTimeInMillis()));
    }

    /**
     * Replaces each state's manual CDRs with copies of every repetitive CDR clipped to that
     * state's period. Existing manual CDRs are discarded, and the repetitive originals are not
     * modified.
     */
    public static void setCdrAllocationsFromRepetitive(List<RepetitiveCdrAllocation> reps,
                                                       AbstractAup aup) {
        Period aupPeriod = aup.getValidity();

        for (AupState state : aup.getStates()) {
            Period statePeriod = state.getPeriod();
            List<CdrAllocation> stateCdrs = new ArrayList<CdrAllocation>();

            for (RepetitiveCdrAllocation rep : reps) {
                CdrAllocation cdrFromRep = rep.getCdrAllocation().copy();
                // The copies carry no RSA headers, the same way addCdr stores manual CDRs.
                cdrFromRep.setRsas(new AirspaceHeader[0]);
                if (trimToPeriod(cdrFromRep, aupPeriod, statePeriod)) {
                    stateCdrs.add(cdrFromRep);
                }
            }

            state.setManualCdrs(stateCdrs.toArray(new CdrAllocation[stateCdrs.size()]));
        }
    }

    /**
     * Replaces each state's RSA allocations with clipped copies of the repetitive allocations; a
     * copy that does not overlap a state is skipped for that state.
     */
    public static void setRsaAllocationsFromRepetitive(List<RepetitiveRsaAllocation> rsas,
                                                       AbstractAup aup) {

        Period aupPeriod = aup.getValidity();

        for (AupState state : aup.getStates()) {
            Period statePeriod = state.getPeriod();
            List<RsaAllocation> stateRsas = new ArrayList<RsaAllocation>();

            for (RepetitiveRsaAllocation rep : rsas) {
                RsaAllocation rsaFromRep = rep.getRsaAllocation().copy();
                if (trimToPeriod(rsaFromRep, aupPeriod, statePeriod)) {
                    stateRsas.add(rsaFromRep);
                }
            }

            state.setRsas(stateRsas.toArray(new RsaAllocation[stateRsas.size()]));
        }
    }

    /**
     * Clips the statement in place to the overlap of its span with the period and returns true.
     * Returns false without changing it when the two do not overlap or the overlap is empty.
     * Example: period 06:00–18:00 and statement 04:00–10:00 give 06:00–10:00.
     */
    private static boolean trimToPeriod(AupStatement statement, Period aupPeriod, Period period) {
        DateTime periodStart = period.getStart();
        DateTime periodEnd = period.getEnd();
        DateTime statementStart = statement.getStartTime();
        DateTime statementEnd = statement.getEndTime();

        if (DateHelper.before(statementStart, periodEnd) && DateHelper.after(statementEnd, periodStart)) {
            long trimmedStart = Math.max(periodStart.getTime(), statementStart.getTime());
            long trimmedEnd = Math.min(periodEnd.getTime(), statementEnd.getTime());
            // An overlap of zero length is rejected, so no empty statement is produced.
            if (trimmedEnd == trimmedStart) {
                return false;
            }

            statement.setStartTime(DateHelper.createDateTime(trimmedStart));
            statement.setEndTime(DateHelper.createDateTime(trimmedEnd));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Assigns 0, 1, 2 and so on to all RSA allocations in state order, then to all CDRs in sorted
     * order, so the numbering shifts whenever the content or the sort order changes.
     */
    public static void numberAupStatements(AbstractAup aup) {
        int index = 0;
        for (AupStatement statement : getAllAupStatements(aup)) {
            statement.setIndex(index++);
        }
    }

    /**
     * For each statement of the source, the first equal statement of the target takes its index;
     * unmatched target statements keep their own. Equality is whatever AupStatement.equals
     * defines.
     */
    public static void mergeIndexes(AbstractAup from, AbstractAup to) {
        List<AupStatement> fromStatements = getAllAupStatements(from);
        List<AupStatement> toStatements = getAllAupStatements(to);

        for (AupStatement fromStatement : fromStatements) {
            for (AupStatement toStatement : toStatements) {
                if (toStatement.equals(fromStatement)) {
                    toStatement.setIndex(fromStatement.getIndex());
                    break;
                }
            }
        }
    }

    /**
     * RSA allocations come first, followed by the implicit and manual CDRs sorted together; merged
     * CDRs are not included.
     */
    private static List<AupStatement> getAllAupStatements(AbstractAup aup) {
        List<AupStatement> list = new ArrayList<AupStatement>();

        for (RsaAllocation rsa : CiamUtil.getAllRsas(aup)) {
            list.add(rsa);
        }
        for (CdrAllocation cdr : CiamUtil.getAllCdrs(aup)) {
            list.add(cdr);
        }
        // todo by time!
        return list;
    }

    /**
     * One period for each state, in state order.
     */
    public static List<Period> getAupPeriodSlices(AbstractAup aup) {
        List<Period> slices = new ArrayList<Period>();
        for (AupState state : aup.getStates()) {
            slices.add(state.getPeriod());
        }
        return slices;
    }

    /**
     * Shared UTC calendar used by getTimeOfDay, getDateTime and setTimeOfDay; each call changes
     * its fields, and later calls see those changes.
     */
    private static final Calendar conversionCalendar = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);

    /**
     * Returns the UTC hour and minute; seconds and milliseconds are dropped.
     */
    public static TimeOfDay getTimeOfDay(DateTime dateTime) {
        conversionCalendar.setTimeInMillis(dateTime.getTime());
        TimeOfDay tod = new TimeOfDay();
        tod.setHour(conversionCalendar.get(Calendar.HOUR_OF_DAY));
        tod.setMinute(conversionCalendar.get(Calendar.MINUTE));
        return tod;
    }

    public static TimeOfDay getTimeOfDay(long dateTime) {
        conversionCalendar.setTimeInMillis(dateTime);
        TimeOfDay tod = new TimeOfDay();
        tod.setHour(conversionCalendar.get(Calendar.HOUR_OF_DAY));
        tod.setMinute(conversionCalendar.get(Calendar.MINUTE));
        return tod;
    }

    /**
     * Only the hour and minute are set, so the date, seconds and milliseconds come from whatever
     * the last call left in the shared calendar.
     */
    public static DateTime getDateTime(TimeOfDay timeOfDay) {
        conversionCalendar.set(Calendar.HOUR_OF_DAY, timeOfDay.getHour());
        conversionCalendar.set(Calendar.MINUTE, timeOfDay.getMinute());
        DateTime dateTime = new DateTime();
        dateTime.setTime(conversionCalendar.getTimeInMillis());
        return dateTime;
    }

    /**
     * Calculate the actual start date/time of a day based on a statement representing at least a part of that day
     * and the desired start time of the day. The statement must not be defined over more than two real days.
     *
     * @param statement     Selected air/cdr.
     * @param aupStartTime  the start time of the day to be used
     * @return A date for which the time of day part is equal to the passed startTime and which lies inside the passed statement.
     */
    public static DateTime getAupStart(AupStatement statement, String aupStartTime) {
        // Example: with start time 06:00, a statement starting at 03:00 on day D belongs to the
        // AUP day that begins at D−1 06:00, while one starting at 07:00 on D gives D 06:00.
        TimeOfDay startTime = DateUtil.parseTime(aupStartTime);
        Calendar startCal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        startCal.setTimeInMillis(statement.getStartTime().getTime());

        // Trimmed statement representing this statement on startDate
        int startHH = startCal.get(Calendar.HOUR_OF_DAY);
        int startMM = startCal.get(Calendar.MINUTE);
        // A start earlier in the day than the AUP start time moves the calendar back one day
        // before the time is applied.
        if (startHH < startTime.getHour() || startHH == startTime.getHour() && startMM < startTime.getMinute()) {
            // the expected AUP Day is before than the AUP's Start date
            // (which can happen if the actual AUP starts at say 23:30 UTC and
            // the AUP AIRAC starts at 01:00 -- the first 1h30 of the AUP effectively belong to the previous AIRAC).
            startCal.setLenient(true);
            startCal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return DateUtil.getDate(DateHelper.createDateTime(startCal.getTimeInMillis()), startTime);
    }

    /**
     * Return the 'start of the AUP day' corresponding to a given time of day and an aup period.
     *
     * @param aupPeriod    the Aup period to be analyzed
     * @param aupStartTime the 'start of AUP day'
     * @return the start of AUP day corresponding to the specified AUP period.
     */
    public static DateTime getStartOfAupDay(Period aupPeriod, String aupStartTime) {
        return getStartOfAupDay(aupPeriod, DateUtil.parseTime(aupStartTime));
    }

    /**
     * @param aupPeriod    the Aup period to be analyzed
     * @param aupStartTime the 'start of AUP day'
     * @return the start of AUP day corresponding to the specified AUP period.
     */
    public static DateTime getStartOfAupDay(Period aupPeriod, TimeOfDay aupStartTime) {
        // The day is taken from the period start and moved back one day when that start is exactly
        // midnight; the requested hour and minute are then applied. Example: period start D 00:00
        // with start time 22:00 gives D−1 22:00, and period start D 06:00 with 06:00 gives D
        // 06:00. Seconds are carried over from the period start.
        Calendar startCal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        startCal.setTimeInMillis(aupPeriod.getStart().getTime());
        startCal.setLenient(true);

        if (startCal.get(Calendar.HOUR_OF_DAY) == 0 && startCal.get(Calendar.MINUTE) == 0) {
            startCal.add(Calendar.DAY_OF_MONTH, -1);
        }
        startCal.set(Calendar.HOUR_OF_DAY, aupStartTime.getHour());
        startCal.set(Calendar.MINUTE, aupStartTime.getMinute());

        return DateHelper.createDateTime(startCal.getTimeInMillis());
    }

    /**
     * Adjust a time of day based on an AUP period.
     *
     * @param aupPeriodStart
     * @param tod
     * @param isStart        is the time of day to be imposed representing a start date/time
     * @return The adjusted time. The time of day part will be as specified but the date part will
     *         take into account that the Aup Period might have started during the previous day.
     */
    public static DateTime setTimeOfDay(DateTime aupPeriodStart, TimeOfDay tod, boolean isStart) {
        // Applies the time of day to the period start's date in UTC, using the shared calendar.
        conversionCalendar.setTimeInMillis(aupPeriodStart.getTime());
        conversionCalendar.set(Calendar.HOUR_OF_DAY, tod.getHour());
        conversionCalendar.set(Calendar.MINUTE, tod.getMinute());
        // A start before the period start, or an end at or before it, moves one day forward.
        // Example: with period start D 06:00, time 02:00 gives D+1 02:00; time 06:00 as an end
        // gives D+1 06:00, while as a start it stays D 06:00.
        if (isStart && (conversionCalendar.getTimeInMillis() < aupPeriodStart.getTime())) {
            conversionCalendar.setTimeInMillis(conversionCalendar.getTimeInMillis() + DateUtil.ONE_DAY_IN_MSEC);
        } else if (!isStart && (conversionCalendar.getTimeInMillis() <= aupPeriodStart.getTime())) {
            conversionCalendar.setTimeInMillis(conversionCalendar.getTimeInMillis() + DateUtil.ONE_DAY_IN_MSEC);
        }
        return DateHelper.createDateTime(conversionCalendar.getTimeInMillis());
    }

    /**
     * The position of the point in the list, matched by uid, or −1 when it is absent.
     */
    private static int getIndexOfPoint(PointHeader point, List<PointHeader> allPoints) {
        for (int i = 0; i < allPoints.size(); i++) {
            if (allPoints.get(i).getUid().equals(point.getUid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Merges CDRs along a route into one that spans the outermost points. A copy of the first CDR
     * sets the direction, and each later CDR may push the from or to point outward. Example:
     * points A, B, C, D at indices 0–3, first CDR B→C, next A→B; A's index 0 is below B's 1, so
     * the result is A→C. An empty list returns null.
     */
    public static CdrAllocation concatenateCdrs(List<CdrAllocation> cdrs,
                                                List<PointHeader> allPoints) {
        if (cdrs.size() == 0) return null;

        Iterator<CdrAllocation> it = cdrs.iterator();
        // Only the from and to points change; all other attributes come from the first CDR.
        CdrAllocation selectedCdr = it.next().copy();

        // The direction is downward when the to point's index is at least the from point's index,
        // so a CDR whose two points are the same counts as downward.
        boolean isDown =
                (getIndexOfPoint(selectedCdr.getToPoint(), allPoints)
                 - getIndexOfPoint(selectedCdr.getFromPoint(), allPoints)) >= 0;
        while (it.hasNext()) {
            CdrAllocation nextCdr = it.next();
            // The from point moves to a lower index when going down, and to a higher index when
            // going up.
            if ((!isDown &&
                 (getIndexOfPoint(nextCdr.getFromPoint(), allPoints) >
                  getIndexOfPoint(selectedCdr.getFromPoint(), allPoints))) ||
                (isDown &&
                 (getIndexOfPoint(nextCdr.getFromPoint(), allPoints) <
                  getIndexOfPoint(selectedCdr.getFromPoint(), allPoints)))) {
                selectedCdr.setFromPoint(nextCdr.getFromPoint());
            }

            // The to point moves the other way: to a higher index when going down, and to a lower
            // index when going up.
            if ((!isDown &&
                 (getIndexOfPoint(nextCdr.getToPoint(), allPoints) <
                  getIndexOfPoint(selectedCdr.getToPoint(), allPoints))) ||
                (isDown &&
                 (getIndexOfPoint(nextCdr.getToPoint(), allPoints) >
                  getIndexOfPoint(selectedCdr.getToPoint(), allPoints)))) {
                selectedCdr.setToPoint(nextCdr.getToPoint());
            }
        }

        return selectedCdr;
    }

    /**
     * Selects each list position whose matching set element is in the initial selection; this
     * relies on the list showing the FIRs in the same order in which the set iterates.
     */
    public static void setSelectedElements(JList<?> list, Set<AirspaceHeader> firs,
                                           Set<AirspaceHeader> initialSelection) {
        ListSelectionModel sm = list.getSelectionModel();
        sm.clearSelection();
        Iterator<AirspaceHeader> iterator = firs.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            if (initialSelection.contains(iterator.next())) {
                sm.addSelectionInterval(i, i);
            }
        }
    }

    /**
     * Wraps each manual CDR in a merged allocation with an empty list as the second argument,
     * keeping the input order.
     */
    public static List<ChmiMergedCdrAllocation> getMergeCdrsFromManualCdrs(
            List<CdrAllocation> manualCdrs) {
        List<ChmiMergedCdrAllocation> results;
        results = new ArrayList<ChmiMergedCdrAllocation>(manualCdrs.size());
        for (CdrAllocation cdr : manualCdrs) {
            results.add(new ChmiMergedCdrAllocation(cdr, Collections.emptyList()));
        }

        return results;
    }

    /**
     * Drops the allocations that end at or before the split start, NAM ones included.
     */
    public static RsaAllocation[] getSplittedRsaAllocations(
            RsaAllocation[] allocations, Period splitPeriod) {
        return getSplittedRsaAllocations(allocations, splitPeriod, false);
    }

    /**
     * Keeps allocations starting at or after the split start unchanged. Drops those ending at or
     * before it unless keepNamInThePast is set and the category is NAM, and cuts those spanning it
     * into a past part and a future part. Example: split at 12:00, allocations 14–16, 08–10 and
     * 10–14 give 14–16 and 12–14, plus 08–10 and 10–12 when they are NAM and keepNamInThePast is
     * true.
     */
    public static RsaAllocation[] getSplittedRsaAllocations(
            RsaAllocation[] allocations, Period splitPeriod, boolean keepNamInThePast) {
        List<RsaAllocation> result = new ArrayList<RsaAllocation>();

        for (RsaAllocation rsa : allocations) {
            if (DateHelper.compare(splitPeriod.getStart(), rsa.getStartTime()) <= 0) {
                // after + equal (start of statement == start of split)
                result.add(rsa);
            } else if (DateHelper.compare(splitPeriod.getStart(), rsa.getEndTime()) >= 0) {
                // before + equal (end of statement == start of split)
                if (keepNamInThePast && rsa.getAupCategory() == AupCategory.NAM) {
                    result.add(rsa);
                }
            } else {
                // during
                RsaAllocation rsa1 = rsa.copy();
                // The past piece ends at the split start; it is kept only for NAM with
                // keepNamInThePast set, and only when it is not zero length.
                rsa1.setEndTime(splitPeriod.getStart());
                if (keepNamInThePast && rsa1.getAupCategory() == AupCategory.NAM &&
                    rsa1.getStartTime().getTime() != rsa1.getEndTime().getTime()) {
                    result.add(rsa1);
                }

                // The future piece is kept whenever it is not zero length, whatever its category.
                RsaAllocation rsa2 = rsa.copy();
                rsa2.setStartTime(splitPeriod.getStart());
                if (rsa2.getStartTime().getTime()!=rsa2.getEndTime().getTime()){
                 result.add(rsa2);
                }
            }
        }

        return result.toArray(new RsaAllocation[0]);
    }

    /**
     * Same split as the RSA version but without the NAM option: past CDRs are dropped, spanning
     * ones keep only the part from the split start, and later ones are kept unchanged.
     */
    public static CdrAllocation[] getSplittedCdrAllocations(
            CdrAllocation[] allocations, Period splitPeriod) {
        List<CdrAllocation> result = new ArrayList<CdrAllocation>();

        for (CdrAllocation cdr : allocations) {
            if (DateHelper.compare(splitPeriod.getStart(), cdr.getStartTime()) <= 0) {
                // after + equal (start of statement == start of split)
                result.add(cdr);
            } else if (DateHelper.compare(splitPeriod.getStart(), cdr.getEndTime()) < 0) {
                // during
                CdrAllocation cdr2 = cdr.copy();
                cdr2.setStartTime(splitPeriod.getStart());
                if (cdr2.getStartTime().getTime()!=cdr2.getEndTime().getTime()){
                 result.add(cdr2);
                }
            }
        }

        return result.toArray(new CdrAllocation[0]);
    }


    /**
     * An Aup maps to AUP_CONTEXT and a Uup to UUP_CONTEXT; any other subtype gives null.
     */
    public static FuaServiceContext getFuaServiceContext(AbstractAup aup) {
        if (aup instanceof Aup) {
            return FuaServiceContext.AUP_CONTEXT;
        } else if (aup instanceof Uup) {
            return FuaServiceContext.UUP_CONTEXT;
        } else {
            return null;
        }
    }
}
