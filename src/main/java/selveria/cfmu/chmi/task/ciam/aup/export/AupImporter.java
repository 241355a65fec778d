/*
 * Reads an AUP text export section by section and merges it into the AbstractAup held by the
 * importer. loadAup drives the sequence. It first checks the [INDEX] row against the AUP's AMC,
 * type and validity. It then turns [AREAS] rows into RSA allocations cloned from known
 * availabilities, [ROUTES] rows into manual or RSA-linked CDR allocations, and [FUA_RS] rows into
 * FUA restrictions on the queued RSAs. Area and route rows are only queued at first;
 * expandAndApplyModifications checks all of them against the AUP subperiods before adding any,
 * then optionally expands the new RSAs into CDRs. Rows whose references cannot be resolved against
 * the CUA environment are collected in an ImportReport, while syntax errors end the import.
 */
package selveria.cfmu.chmi.task.ciam.aup.export;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.AirspaceTypeHelper;
import selveria.cfmu.airspace.iem.BasicPointHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.exception.AupFormatException;
import selveria.cfmu.chmi.ciam.exception.CrossingAiracSwitchException;
import selveria.cfmu.chmi.ciam.format.EnumFormats;
import selveria.cfmu.chmi.ciam.model.ImportReport;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.aup.AupExpandRsaTask;
import selveria.cfmu.chmi.task.ciam.aup.GetFuaRestrictionsForRsaTask;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.Altitude;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupState;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.AirspaceType;
import selveria.cfmu.cua.domain.env.CdrCategory;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.rg.RgQueryParameters;
import selveria.cfmu.cua.domain.env.rs.RsQueryParameters;
import selveria.cfmu.cua.domain.env.rt.AirRoute;
import selveria.cfmu.cua.domain.env.rt.EnRouteState;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.domain.env.rt.RoutePointRef;
import selveria.cfmu.cua.domain.env.rt.RtQueryParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each importer is tied to one AUP, its availability map and its AUP day start. The lookup caches
 * and the pending modification lists are instance state, so concurrent imports on one instance
 * would share them. The section tags, SEP, EQU, BLANK, altFormat and round used below come from
 * AAupExportFormat.
 */
public class AupImporter extends AAupExportFormat {

    /**
     * Result codes. loadIndex and loadAup return one as the overall outcome of an import, and the
     * row loaders store one per rejected row in a NotImportedStatement. addToNotImportedList
     * ignores NO_ERROR, so a zero code never produces an entry.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_AREA_ID_NOT_KNOWN = 1;
    public static final int ERROR_AREA_VALIDITY_OR_FL_INVALID = 2;
    public static final int ERROR_ROUTE_ID_NOT_KNOWN = 3;
    public static final int ERROR_ROUTE_VALIDITY_OR_FL_INVALID = 4;
    public static final int ERROR_ROUTE_UNLINKED_IS_LINKED = 5;
    public static final int ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA = 6;
    public static final int ERROR_ROUTE_UNLINKED_INVALID_CATEGORY = 7;
    public static final int ERROR_ROUTE_LINKED = 8;
    public static final int ERROR_ROUTE_LINK_UNKNOWN = 9;
    public static final int ERROR_POINT_ID_NOT_KNOWN = 10;
    public static final int ERROR_FIRUID_NOT_KNOWN = 11;

    /**
     * Pending changes built while reading [AREAS] and [ROUTES]. loadAup creates fresh lists at the
     * start of each import, and clearModifiedLists sets them back to null only after
     * expandAndApplyModifications succeeds.
     */
    private List<ModifiedRsa> modifiedRsas;
    private List<CdrAllocation> modifiedManualCdrs;
    private List<CdrAllocation> modifiedImplicitCdrs;

    /**
     * Route details keyed by route UID and filled by getRoute. Failed retrievals are not stored,
     * so they are retried on the next call.
     */
    private Map<String, AirRoute> routes = new HashMap<String, AirRoute>();
    /**
     * Candidate route headers keyed by the route business id read from the file. One id can map to
     * several headers, and the allocation loaders try each of them in turn.
     */
    private Map<String, List<RouteHeader>> routeIds = new HashMap<String, List<RouteHeader>>();
    /**
     * Resolved airspace headers keyed by the id from the file. The map is shared by the RSA,
     * linked-RSA and FIR/UIR lookups in getAirspaceUid and is kept for the importer's lifetime.
     */
    private Map<String, AirspaceHeader> airspaceIds = new HashMap<String, AirspaceHeader>();

    /**
     * Base instant for every time-of-day column. parseLooseTimeOfDay takes its calendar date and
     * places hours either on it or on the next day.
     */
    private final DateTime aupDayStart;
    protected final AbstractAup aup;
    /**
     * Known RSA availabilities keyed by area id. loadArea clones one of them for each imported
     * row, and expansion passes all of them, without duplicates, to AupExpandRsaTask.
     */
    protected final Map<String, List<RsaAllocation>> availabilitiesMap;
    /**
     * Formats period bounds as hours and minutes in the partial-import message built by
     * loadCrossAiracAllocation.
     */
    private DateTimeFormat format = new DateTimeFormat("HH:mm");

    private final String partiallyAllocatedMsg = "PARTIALLY IMPORTED: ";

    private final UsageContext context;

    /**
     * Used only when the file has no [FUA_RS] section, to fetch default FUA restrictions for the
     * queued RSAs.
     */
    private final AiracHelper.DataReleaseProvider dataReleaseProvider;

    public AupImporter(UsageContext context, final AbstractAup aup, final Map<String, List<RsaAllocation>> availabilitiesMap, String aupPeriodStart, AiracHelper.DataReleaseProvider dataReleaseProvider) {
        this.context = context;
        this.aup = aup;
        this.availabilitiesMap = availabilitiesMap;
        // The AUP day start is computed once, from the AUP validity and the given period start
        // string, so every row of every import from this instance uses it.
        aupDayStart = CiamUtil.getStartOfAupDay(aup.getValidity(), aupPeriodStart);
        this.dataReleaseProvider = dataReleaseProvider;
    }

    /**
     * Validates the file before opening it, checking in order for null, a directory, existence and
     * readability, each failing with its own IOException. The context argument is the one used for
     * CUA queries; the field set in the constructor is used only for the default FUA restriction
     * task.
     */
    public ImportReport importFromFile(final File file, boolean ignoreTypeErrors, boolean ignoreValidityPeriodErrors, boolean autoExpand, UsageContext context) throws IOException {
        if (file == null) {
            throw new IOException("File cannot be null");
        }
        if (file.isDirectory()) {
            throw new IOException("Cannot read from a directory");
        }

        if (!file.exists()) {
            throw new IOException("File does not exist: " + file.getAbsolutePath());
        }

        if (!file.canRead()) {
            throw new IOException("File cannot be read: " + file.getAbsolutePath());
        }

        BufferedReader reader = null;
        try {
            // Open file
            reader = new BufferedReader(new FileReader(file));
            // File AUP successfully opened, we can proceed
            return loadAup(reader, ignoreTypeErrors, ignoreValidityPeriodErrors, autoExpand, context);
        } catch (IOException e) {
            // Any IOException from reading is replaced by one that names only the file, and the
            // original is not attached as its cause.
            throw new IOException("Cannot read from file " + file.getAbsolutePath());
        } finally {
            // The reader is closed on every path. A failure to close is thrown from finally and
            // therefore replaces the report that was about to be returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex2) {
                    throw new IOException("Cannot close file " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns the AirspaceHeader corresponding to the given unique airspace's name
     * (Rsa, Arsa, Fsa etc.), throws an exception if no matching element found or
     * if several exist
     *
     * @param id
     * @param types  list of airspace types to add to the query
     * @param context
     * @return
     * @throws AupFormatException
     */
    private AirspaceHeader getAirspaceUid(final String id, AirspaceType[] types, UsageContext context) throws AupFormatException {
        // A cache hit returns at once without a query, and the cache key is the id alone, not the
        // requested types. On a miss, the CUA airspace query is restricted to the given types and
        // the AUP validity and runs against the current data release's CUA major release.
        AirspaceHeader identification = this.airspaceIds.get(id);

        if (identification == null) {
            // Query by Id
            AsQueryParameters params = new AsQueryParameters();
            params.setAsTypePattern(types);
            params.setReferencePeriod(aup.getValidity());
            params.setIdPattern(id);

            try {
                AirspaceHeader[] ids = CuaServiceProvider.queryAs(
                    context.toContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    params);

                // Exactly one match is required before it is cached. Zero or several matches
                // throw, and a service failure becomes an AupFormatException too, so callers treat
                // unknown ids and unreachable services alike.
                if (ids == null || ids.length == 0) {
                    throw new AupFormatException("Airspace " + id + " is not known");
                } else if (ids.length > 1) {
                    throw new AupFormatException("Airspace " + id + " corresponds to several existing airspaces");
                }

                identification = ids[0];
                this.airspaceIds.put(id, identification);
            } catch (ServiceException e) {
                throw new AupFormatException("Unable to retrieve element having ID " + id);
            }
        }
        return identification;
    }


    /**
     * Fetches RSA UID in CUA database for the given ID of hardcoded RSA
     * @param id
     * @param context
     * @return
     */
    private AirspaceHeader getRsaUid(final String id, UsageContext context) throws AupFormatException {
        // Restricts the lookup to CRSA and ERSA airspaces. loadArea calls this only when the
        // cloned availability carries no RSA header.
        return getAirspaceUid(id,
            new AirspaceType[] {AirspaceType.CRSA, AirspaceType.ERSA},
            context);
    }

    /**
     * Fetches IR (FIR/UIR/CTA) UID in CUA database for the given ID
     * @param id
     * @param context
     * @return
     */
    private AirspaceHeader getIrUid(final String id, UsageContext context) throws AupFormatException {
        // Only IR-type airspaces are queried; getFirUirs then keeps the FIR and UIR results among
        // them.
        return getAirspaceUid(id, new AirspaceType[] {AirspaceType.IR}, context);
    }


    /**
     * Fetches point UID in CUA database for the given ID in the route specified by its unique ID
     * @param id
     * @param route
     * @param aupStatePeriod
     * @return
     * @throws AupFormatException
     */
    private static PointHeader getPointUid(final String id, final AirRoute route, final Period aupStatePeriod) throws AupFormatException {
        // A route that could not be retrieved holds no point
        if (route == null) {
            // Resolves a point of a route by business id for a given period. A null route, which
            // getRoute returns when retrieval fails, is rejected the same way as an unknown point,
            // so the allocation loaders simply move on to the next candidate route.
            throw new AupFormatException("Route could not be retrieved");
        }
        // Retrieve the En Route states of current route
        EnRouteState[] allStates = route.getStates();

        // Select states that are valid at AUP period
        List<EnRouteState> validStates = new ArrayList<>();
        if (allStates != null) {
            for (EnRouteState state : allStates) {
                // A state counts only when it overlaps the period with strict bounds. A state that
                // ends exactly at the period start, or starts exactly at its end, is left out. For
                // example, a period of 00:00–06:00 keeps a state of 22:00–00:30 but not one of
                // 22:00–00:00.
                if (state.getPeriod().getStart().getTime() < aupStatePeriod.getEnd().getTime()
                        && state.getPeriod().getEnd().getTime() > aupStatePeriod.getStart().getTime()) {
                    validStates.add(state);
                }
            }
        }

        // Throw an exception if current route is not valid over AUP period
        if (validStates.size() == 0) {
            throw new AupFormatException("Route " + route.getBid() + " is not defined within AUP's period");
        }

        // Try to find point UID in current route validity period
        for (EnRouteState state : validStates) {
            // States are searched in array order, and the first track point whose business id
            // equals id wins. The returned header is built fresh, with only the business id and
            // the UID set.
            RoutePointRef[] points = state.getCompleteTrack();

            for (int j = 0; j < points.length; j++) {
                if (EnvObjectHeaderHelper.getBusinessId(points[j].getUid()).equals(id)) {
                    BasicPointHeader ptRef = new BasicPointHeader();
                    ptRef.setBusinessId(EnvObjectHeaderHelper.getBusinessId(points[j].getUid()));
                    ptRef.setUid(points[j].getUid().getUid());
                    return ptRef;
                }
            }
        }

        throw new AupFormatException("Point " + id + " is not known");
    }

    /**
     * Fetches EnvObjectHeader corresponding to the given FUA RS ID.
     * That id can be the business id of either a RS or a RSG.
     * @param id
     * @param context
     * @return
     * @throws AupFormatException
     */
    private EnvObjectHeader getFuaRsUid(String id, UsageContext context) throws AupFormatException {
        // try RS first
        RsQueryParameters rsParams = new RsQueryParameters();
        // Looks up a restriction set first as an RS, then as an RSG when the RS query finds
        // nothing, both within the AUP validity on the current data release. Unlike the airspace
        // and route lookups, these results are not cached.
        rsParams.setIdPattern(id);
        rsParams.setReferencePeriod(aup.getValidity());
        try {
            Object[] os = CuaServiceProvider.queryRs(
                context.toContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                rsParams);

            if (os == null || os.length == 0) {
                // try RSG now
                RgQueryParameters rsgParams = new RgQueryParameters();
                rsgParams.setIdPattern(id);
                rsgParams.setReferencePeriod(aup.getValidity());

                os = CuaServiceProvider.queryRg(
                    context.toContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    rsgParams);

                if (os == null || os.length == 0) {
                    throw new AupFormatException("FUA RS/RSG " + id + " is not known");
                }
            }
            // The uniqueness check applies to whichever query produced results, so two RSs or two
            // RSGs with the same id are rejected.
            if (os.length > 1) {
                throw new AupFormatException("Multiple FUA RS/RSG found for the same ID " + id);
            }
            return (EnvObjectHeader) os[0];
        } catch (ServiceException e) {
            throw new AupFormatException("Unable to retrieve element having ID " + id);
        }
    }

    /**
     * Fetches route UID for the given ID
     * @param id
     * @param context
     * @return
     * @throws AupFormatException
     */
    private RouteHeader[] getRouteUid(final String id, UsageContext context) throws AupFormatException {
        // A cached empty list is treated like a miss. Every header returned for the business id
        // within the AUP validity is kept. loadAllocationNormally and loadCrossAiracAllocation
        // then pick the one whose track holds both points.
        List<RouteHeader> identification = routeIds.get(id);

        if (identification == null || identification.size() == 0) {
            // Query by Id
            RtQueryParameters params = new RtQueryParameters();
            params.setBusinessIdPattern(id);
            params.setReferencePeriod(aup.getValidity());

            try {
                RouteHeader[] ids = CuaServiceProvider.queryRt(
                    context.toContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    params);

                if (ids == null || ids.length == 0) {
                    throw new AupFormatException("Route " + id + " is not known");
                }

                identification = new ArrayList<RouteHeader>();
                for (int i = 0; i < ids.length; i++) {
                    identification.add(ids[i]);
                }

                routeIds.put(id, identification);
            } catch (ServiceException e) {
                throw new AupFormatException("Unable to retrieve element having ID " + id);
            }
        }

        return identification.toArray(new RouteHeader[identification.size()]);
    }

    /**
     * Reads forward until it finds a line whose trimmed text starts with tag, and returns that
     * whole trimmed line, including any value after the tag. Every line before it is consumed, so
     * sections and rows must be looked up in file order. If the tag is absent, the reader is left
     * at end of file.
     */
    private static String gotoTag(final String tag, final BufferedReader reader) throws IOException, AupFormatException {
        String line = reader.readLine();

        while (line != null) {
            String trimmedLine = line.trim();
            if (trimmedLine.startsWith(tag)) {
                return trimmedLine;
            }
            line = reader.readLine();
        }

        throw new AupFormatException("Tag " + tag + " not found, reached end of file");
    }

    /**
     * Splits the line on the trimmed EQU, which String.split treats as a regular expression, and
     * requires exactly two parts. A line with no separator or with a second separator fails. A
     * line with nothing after the separator also fails, because split drops trailing empty
     * strings. Only the value half is trimmed.
     */
    private static String getValue(final String line) throws AupFormatException {
        String[] content = line.split(EQU.trim());

        if (content.length != 2) {
            throw new AupFormatException("Invalid line format: " + line);
        }

        return content[1].trim();
    }

    /**
     * Surrounding spaces are trimmed first. A bad number surfaces as an AupFormatException that
     * keeps the NumberFormatException as its cause.
     */
    private static int parseInt(String value) throws AupFormatException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new AupFormatException("Invalid number format: " + value, e);
        }
    }

    /**
     * Reads the NROWS count, then searches for ROW1, ROW2, up to ROWn in order, returning the
     * value of each. For NROWS = 2 it reads the next ROW1 line and then the next ROW2 line, and
     * any other lines in between are skipped.
     */
    private static String[] readRows(final BufferedReader reader) throws IOException, AupFormatException {
        int count = parseInt( getValue( gotoTag(NROWS, reader) ) );

        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            String tag = ROW + Integer.toString(i + 1);

            rows[i] = getValue( gotoTag(tag, reader) );
        }

        return rows;
    }

    /**
     * Splits a row on the single-character SEP into trimmed fields. The row must begin with SEP,
     * and that leading separator opens the first field. Adjacent separators give an empty field,
     * and a trailing separator gives a trailing empty field. For example, with \ as SEP, \A\B\\C
     * yields A, B, empty, C, and \A\ yields A and an empty string.
     */
    private static String[] getFields(final String row) throws AupFormatException {
        if (!row.startsWith(SEP)) {
            throw new AupFormatException("Line does not start with a backslash (\\): " + row);
        }

        // A row that is just SEP yields no fields, and the row loaders treat that as a blank row
        // to skip.
        if (row.equals(SEP)) {
            return new String[0];
        }

        List<String> fields = new ArrayList<String>();

        int startIndex = 0;
        int endIndex = 0;
        boolean eol = false;

        while (!eol) {
            // startIndex steps past the separator found on the previous pass. indexOf returns -1
            // once no separator is left, which selects the last field and ends the loop.
            startIndex = endIndex + 1;
            endIndex = row.indexOf(SEP, startIndex);

            if (endIndex > startIndex) {
                fields.add(row.substring(startIndex, endIndex).trim());
            } else if (endIndex == startIndex) {
                fields.add("");
            } else {
                fields.add(row.substring(startIndex).trim());
                eol = true;
            }
        }

        return fields.toArray(new String[fields.size()]);
    }

    /**
     * Expands the RS allocations already added to the AUP and applies the
     * waiting modifications to it.
     *
     * @param autoExpand
     * @param context
     * @throws AupFormatException
     * @throws ServiceException
     */
    private void expandAndApplyModifications(
        boolean autoExpand,
        UsageContext context)
    throws AupFormatException, ServiceException {

        // check that all new RSAs existe and/or matches AUP subperiod.
        for (ModifiedRsa rsa : modifiedRsas) {
            // Every queued RSA and CDR is checked against the AUP subperiods before any of them is
            // added. A failing check therefore throws before this method has changed the AUP.
            if (!CiamUtil.matchesAupSubperiod(aup, rsa.rsa)) {
                // ERROR RSA STATEMENT EXCEEDS AUP PERIOD OR SUBPERIOD
                throw new AupFormatException("RSA statement exceeds AUP period or subperiod");
            }
        }

        // check that all new CDRs exist and/or matches AUP subperiod.
        for (CdrAllocation cdr : modifiedManualCdrs) {
            if (!CiamUtil.matchesAupSubperiod(aup, cdr)) {
                // ERROR CDR STATEMENT EXCEEDS AUP PERIOD OR SUBPERIOD
                throw new AupFormatException("CDR statement exceeds AUP period or subperiod");
            }
        }
        for (CdrAllocation cdr : modifiedImplicitCdrs) {
            if (!CiamUtil.matchesAupSubperiod(aup, cdr)) {
                // ERROR CDR STATEMENT EXCEEDS AUP PERIOD OR SUBPERIOD
                throw new AupFormatException("CDR statement exceeds AUP period or subperiod");
            }
        }

        //now apply modifications
        try {
            // Additions follow a fixed order: RSAs first, then RSA-linked CDRs with flag false,
            // then manual CDRs with flag true.
            for (ModifiedRsa rsa : modifiedRsas) {
                CiamUtil.addRsa(aup, rsa.rsa);
            }
            for (CdrAllocation cdr : modifiedImplicitCdrs) {
                CiamUtil.addCdr(aup, cdr, false);
            }
            for (CdrAllocation cdr : modifiedManualCdrs) {
                CiamUtil.addCdr(aup, cdr, true);
            }
        } catch (CrossingAiracSwitchException e) {
            // this should not happen since checks for period inclusion are done
            // before, normally.
            // the only reason could be if there is a problem with addRsa and
            // the modifiedRsas and modifiedManualCdrs lists.
            throw new AupFormatException("Unexpected error occurred, AUP might have been corrupted in the process");
        }

        // expandedCdrs stays null when autoExpand is false; both places that use it are guarded by
        // the same flag.
        CdrAllocation[] expandedCdrs = null;
        Set<String> rsaBidsToExpand = new HashSet<String>();

        // perform expansion
        if (autoExpand) {
            // only newly added RSAs must be expanded so recreate specific list.
            List<RsaAllocation> newRsas = new ArrayList<RsaAllocation>();
            List<AirspaceHeader> newRsaRefs = new ArrayList<AirspaceHeader>();
            for (ModifiedRsa rsa : modifiedRsas) {
                if (rsa.wasAdded) {
                    newRsas.add(rsa.rsa);
                    newRsaRefs.add(rsa.rsa.getRsa());
                    rsaBidsToExpand.add(EnvObjectHeaderHelper.getBusinessId(rsa.rsa.getRsa()));
                }
            }
            // collect all known allocations, the same allocation may appear
            // for several RSAs so duplicates are skipped
            List<RsaAllocation> allAllocList = new ArrayList<RsaAllocation>();
            Collection<List<RsaAllocation>> allocValues = availabilitiesMap.values();
            for (List<RsaAllocation> allocList : allocValues) {
                for (RsaAllocation alloc : allocList) {
                    // contains relies on RsaAllocation equality and scans the list each time, so
                    // this pass grows quadratically with the number of allocations.
                    if (!allAllocList.contains(alloc)) {
                        allAllocList.add(alloc);
                    }
                }
            }
            // The expansion uses the AMC of the first AUP state and the whole AUP validity as its
            // period.
            expandedCdrs = AupExpandRsaTask.expandRsa(
                context.toContextualString(),
                aup.getStates()[0].getAmcId(),
                aup,
                newRsaRefs,
                aup.getValidity(),
                allAllocList,
                newRsas).toArray(new CdrAllocation[0]);
        }

        // apply expanded CDRs, if any.
        if (autoExpand) {
            // The expanded CDRs are attached only for the RSAs whose business ids were collected
            // above.
            CiamUtil.attachExpandedCdrsForSomeRsas(aup, rsaBidsToExpand, Arrays.asList(expandedCdrs));
        }
    }

    /**
     * Drops the pending lists once they have been applied. A failed import leaves them set until
     * the next loadAup recreates them.
     */
    private void clearModifiedLists() {
        this.modifiedRsas = null;
        this.modifiedManualCdrs = null;
        this.modifiedImplicitCdrs = null;
    }

    /**
     * Runs one import. The pending lists are recreated first, so nothing carries over from a
     * previous call. The sections are read in file order because gotoTag only moves forward.
     * [FUA_RS] must be processed after [AREAS], because FUA rows refer to queued RSAs by their
     * area row number.
     */
    private ImportReport loadAup(BufferedReader reader, boolean ignoreTypeErrors, boolean ignoreValidityPeriodErrors, boolean autoExpand, UsageContext context) throws IOException {
        this.modifiedRsas = new ArrayList<ModifiedRsa>();
        this.modifiedManualCdrs = new ArrayList<CdrAllocation>();
        this.modifiedImplicitCdrs = new ArrayList<CdrAllocation>();
        List<ImportReport.NotImportedStatement> notImportedElements = new ArrayList<ImportReport.NotImportedStatement>();

        // Inside this try, any AupFormatException, whether from a syntax check or a rejected
        // subperiod, yields code ERROR_ROUTE_VALIDITY_OR_FL_INVALID along with the exception and
        // the rows rejected so far. A ServiceException yields ERROR_ROUTE_UNLINKED_IS_LINKED
        // without an exception.
        try {
            int error = loadIndex(reader, ignoreTypeErrors, ignoreValidityPeriodErrors);
            // A non-zero index code stops the import before any section is read, so the report
            // then holds no rows and no exception.
            if (error != NO_ERROR) {
                return new ImportReport(notImportedElements, error, null);
            }

            loadAreas(reader, notImportedElements, context);
            loadRoutes(reader, notImportedElements, autoExpand, context);
            loadFuaRestrictions(reader, notImportedElements, autoExpand, context);

            // RSAs and CDRs are applied only after all three sections have been read. A syntax
            // error in a later section therefore leaves the queued area and route rows unapplied.
            expandAndApplyModifications(autoExpand, context);
            this.clearModifiedLists();

        } catch (AupFormatException e) {
            // errors in the AUP syntax are reported
            return new ImportReport(notImportedElements, AupImporter.ERROR_ROUTE_VALIDITY_OR_FL_INVALID, e);
        } catch (ServiceException e) {
            // an exception has been thrown in remote service
            return new ImportReport(notImportedElements, AupImporter.ERROR_ROUTE_UNLINKED_IS_LINKED, null);
        }

        return new ImportReport(notImportedElements, NO_ERROR, null);
    }

    /**
     * Keeps the rejected row text, its section and row label, the code and a detail message.
     * NO_ERROR is dropped, so callers can pass any loader result straight through.
     */
    private static void addToNotImportedList(List<ImportReport.NotImportedStatement> list, String line, String lineNumber, int errCode, String extraInfo) {
        if (errCode != NO_ERROR) {
            list.add(new ImportReport.NotImportedStatement(line, lineNumber, errCode, extraInfo));
        }
    }

    /**
     * Checks the single [INDEX] row against the AUP. Fields are padded to ten so that short rows
     * do not fail on index access. Field 1 is the message type, fields 2 and 3 the validity
     * bounds, and field 5 the AMC id. The parsers still run on padded empty strings, so a row
     * without a type or without both dates throws.
     */
    private int loadIndex(BufferedReader reader, boolean ignoreTypeErrors, boolean ignoreValidityPeriodErrors) throws IOException, AupFormatException {
        gotoTag(INDEX_SECTION, reader);

        // The index section holds exactly one row
        String[] rows = readRows(reader);
        if (rows.length != 1) {
            throw new AupFormatException("Index section must have only one row");
        }

        String[] fields = getFields(rows[0]);
        if (fields.length == 0) {
            throw new AupFormatException("Index section cannot be empty");
        } else if (fields.length < 10) {
            // "Pad" number of fields if there are missing ones
            String[] extendedFields = new String[10];
            System.arraycopy(fields, 0, extendedFields, 0, fields.length);
            for (int i = fields.length; i < 10; i++) {
                extendedFields[i] = "";
            }

            fields = extendedFields;
        }

        String type = parseMessageType(fields[1]);
        DateTime start = parseDateTime(fields[2]);
        DateTime end = parseDateTime(fields[3]);
        String amcId = parseAmcId(fields[5]);

        // The AMC check cannot be waived and comes first, reported as ERROR_ROUTE_ID_NOT_KNOWN.
        // The type check (ERROR_AREA_ID_NOT_KNOWN) and the exact millisecond comparison of
        // validity start and end (ERROR_AREA_VALIDITY_OR_FL_INVALID) apply only when not ignored.
        // Only the first failing check is reported.
        if (!amcId.equals(EnvObjectHeaderHelper.getBusinessId(aup.getStates()[0].getAmcId()))) {
            return AupImporter.ERROR_ROUTE_ID_NOT_KNOWN;
        } else if (!ignoreTypeErrors && !type.equals("AUP")) {
            return AupImporter.ERROR_AREA_ID_NOT_KNOWN;
        } else if (!ignoreValidityPeriodErrors && (start.getTime() != aup.getValidity().getStart().getTime()
                || end.getTime() != aup.getValidity().getEnd().getTime())) {
            return AupImporter.ERROR_AREA_VALIDITY_OR_FL_INVALID;
        }

        return NO_ERROR;
    }

    /**
     * Load the [AREAS] section into the pending RSA modifications
     * @param reader
     * @param notImportedElements
     * @throws IOException
     * @throws AupFormatException
     */
    private void loadAreas(BufferedReader reader, List<ImportReport.NotImportedStatement> notImportedElements, UsageContext context) throws IOException, AupFormatException {
        // Each [AREAS] row is loaded with its one-based number, which addRsa stores as rowId for
        // later [FUA_RS] matching. The first exception is printed and rethrown, which ends the
        // section.
        gotoTag(AREAS_SECTION, reader);

        String[] rows = readRows(reader);
        for (int i = 0; i < rows.length; ) {
            String lineNumber = "[AREAS][ROW" + (i+1) + "]";
            try {
                loadArea(rows[i], i + 1, lineNumber, notImportedElements, context);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Load the given [AREAS] row data into the pending RSA modifications
     * @param line
     * @param lineNumber [AREAS][RowXX]
     * @param notImportedElements
     * @throws AupFormatException
     */
    private void loadArea(final String line, int rowId, String lineNumber, List<ImportReport.NotImportedStatement> notImportedElements, UsageContext context) throws AupFormatException {
        // Turns one [AREAS] row into zero or more queued RsaAllocations. Fields are padded to 15.
        // The ones used are 0 area id, 1 and 2 minimum and maximum level, 4 start and 6 end time
        // of day, 8 responsible unit, 9 FIR/UIR ids and 10 remark. A format error in any parsed
        // field throws and ends the import, whereas unknown references reject only this row.
        String[] fields = getFields(line);

        if (fields.length == 0) {
            return;
        } else if (fields.length < 15) {
            // "Pad" number of fields if there are missing ones
            String[] extendedFields = new String[15];
            System.arraycopy(fields, 0, extendedFields, 0, fields.length);
            for (int i = fields.length; i < 15; i++) {
                extendedFields[i] = "";
            }

            fields = extendedFields;
        }

        // Parse fields for current row
        String id = parseAreaId(fields[0]);
        Altitude minFl = parseAltitude(fields[1]);
        Altitude maxFl = parseAltitude(fields[2]);
        DateTime startTime = parseTimeOfDay(fields[4], false);
        DateTime endTime = parseTimeOfDay(fields[6], true);
        String respUnit = parseRespUnitId(fields[8]);
        String[] firUirBids = parseFirUids(fields[9]);
        String remark = parseRemark(fields[10]);

        // find the availability for the imported RSA
        List<RsaAllocation> allocList = availabilitiesMap.get(id);
        RsaAllocation availability = null;
        if (allocList != null) {
            // find the availability overlapping at least partially with the
            // imported statement precise time range
            for (RsaAllocation alloc : allocList) {
                if ((DateHelper.compare(alloc.getStartTime(), startTime) <= 0
                        && DateHelper.compare(alloc.getEndTime(), startTime) >= 0)
                    || (DateHelper.compare(alloc.getStartTime(), endTime) <= 0
                        && DateHelper.compare(alloc.getEndTime(), endTime) >= 0)) {
                    availability = alloc;
                }
            }
        }

        // Add a RsaAllocation for each AUP State in which current area should appear
        for (AupState state : aup.getStates()) {
            // does the statement overlap at least partially with AUP subperiod ?
            if (PeriodHelper.containsInclusive(state.getPeriod(), startTime)
                    || PeriodHelper.containsInclusive(state.getPeriod(), endTime)) {
                // the allocation is clipped to the AUP subperiod
                DateTime allocStart = PeriodHelper.containsInclusive(state.getPeriod(), startTime) ? startTime : state.getPeriod().getStart().copy();
                DateTime allocEnd = PeriodHelper.containsInclusive(state.getPeriod(), endTime) ? endTime : state.getPeriod().getEnd().copy();

                // Zero-length pieces, such as a statement ending exactly at a state's start, are
                // skipped.
                if (allocStart.getTime() < allocEnd.getTime()) {
                    // The missing-availability error is reported only once some state yields a
                    // non-empty piece. The return then stops processing any further states for
                    // this row.
                    if (availability == null) {
                        addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_AREA_ID_NOT_KNOWN, "No availability for this RSA Id : " + id);
                        // Nothing to do if no availability is found.
                        return;
                    }

                    // clone the availability
                    RsaAllocation rsa = new RsaAllocation();
                    // The clone takes AUP category, flexible use and FUA levels from the
                    // availability, but times, levels, remark and unit from the row. Its index is
                    // set to -1 and its restrictions start empty, and [FUA_RS] rows may add to
                    // them later.
                    rsa.setAupCategory(availability.getAupCategory());
                    rsa.setFlexibleUse(availability.getFlexibleUse());
                    rsa.setFuaLevel1(availability.getFuaLevel1());
                    rsa.setFuaLevel2(availability.getFuaLevel2());
                    rsa.setFuaLevel3(availability.getFuaLevel3());
                    rsa.setEndTime(allocEnd);
                    rsa.setStartTime(allocStart);
                    AltitudeRange flRange = new AltitudeRange();
                    flRange.setMax(maxFl);
                    flRange.setMin(minFl);
                    rsa.setFlRange(flRange);
                    rsa.setRemark(remark);
                    rsa.setRespUnit(respUnit);
                    rsa.setIndex(-1);
                    rsa.setFuaRestrictions(new FuaRestriction[0]);

                    // try to set the RSA element, if an error occurs due to unknown reference
                    // then exit.
                    AirspaceHeader airspaceHeader = availability.getRsa();
                    if (airspaceHeader != null) {
                        rsa.setRsa(airspaceHeader);
                    } else {
                        try {
                            rsa.setRsa(getRsaUid(id, context));
                        } catch (AupFormatException e) {
                            addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_AREA_ID_NOT_KNOWN, e.getMessage());
                            // Nothing to do if RSA's ID is unknown.
                            return;
                        }
                    }

                    AirspaceHeader[] firUids;
                    try {
                        firUids = getFirUirs(firUirBids, context);
                    } catch (AupFormatException e) {
                        addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_FIRUID_NOT_KNOWN, e.getMessage());
                        // Nothing to do if FIR/UIR/CTA identifiers are unknown.
                        return;
                    }
                    rsa.setFirUirIds(firUids);

                    // addRsa always returns NO_ERROR, so this report call adds no entry.
                    int errCode = addRsa(rsa, rowId);
                    addToNotImportedList(notImportedElements, line, lineNumber, errCode, "");
                }
            }
        }
    }


    /**
     * Resolves each FIR/UIR business id as an IR airspace and keeps the FIR and UIR results in
     * input order. Types accepted by AirspaceTypeHelper.isPIR are dropped without error, and any
     * other type throws. The comparison uses the iem AirspaceType, written in full because the cua
     * domain AirspaceType is the one imported. An empty id list gives an empty array.
     */
    private AirspaceHeader[] getFirUirs(String[] bids, UsageContext context)
            throws AupFormatException {
        List<AirspaceHeader> firUirs = new ArrayList<AirspaceHeader>();

        for (int i = 0; i < bids.length; i++) {
            AirspaceHeader id = getIrUid(bids[i], context);

            if (id.getAirspaceType() == selveria.cfmu.airspace.iem.AirspaceType.UIR) {
                firUirs.add(id);
            } else if (id.getAirspaceType() == selveria.cfmu.airspace.iem.AirspaceType.FIR) {
                firUirs.add(id);
            } else if (!AirspaceTypeHelper.isPIR(id.getAirspaceType())) {
                throw new AupFormatException("Cannot determine whether " + bids[i] + " is FIR or UIR");
            }
        }

        return firUirs.toArray(new AirspaceHeader[firUirs.size()]);
    }

    /**
     * Load the [ROUTES] section into the pending CDR modifications
     * @param reader
     * @throws IOException
     * @throws AupFormatException
     */
    private void loadRoutes(BufferedReader reader, List<ImportReport.NotImportedStatement> notImportedElements, boolean autoExpand, UsageContext context)
            throws IOException, AupFormatException {
        // Each [ROUTES] row is loaded in turn. Unlike [AREAS], no row number is passed on, since
        // no other section refers to route rows.
        gotoTag(ROUTES_SECTION, reader);

        String[] rows = readRows(reader);
        for (int i = 0; i < rows.length; i++) {
            String lineNumber = "[ROUTES][ROW" + (i + 1) + "]";

            loadRoute(rows[i], lineNumber, notImportedElements, autoExpand, context);
        }
    }

    /**
     * Load the given [ROUTES] row data into the pending CDR modifications
     * @param line
     * @param lineNumber [Routes][RowXX]
     * @param notImportedElements
     * @throws AupFormatException
     */
    private void loadRoute(final String line,
                           String lineNumber,
                           List<ImportReport.NotImportedStatement> notImportedElements,
                           boolean autoExpand,
                           UsageContext context)
            throws AupFormatException {
        // Turns one [ROUTES] row into one or two queued CDR allocations. Fields are padded to 23.
        // The ones used are 0 route id, 1 and 2 start and end point, 3 and 4 levels, 6 and 8
        // times, 9 FIR/UIR ids, 10 remark, 11 route type, 20 CDR type, 21 link and 22 linked RSA.
        // The AUP's state count decides between a single-period load and an AIRAC-switch load.
        String[] fields = getFields(line);
        boolean airacSwitch = false;
        Period beforeMidnight = null;
        Period afterMidnight = null;
        Period fullAupPeriod = null;

        if (fields.length == 0) {
            return;
        } else if (fields.length < 23) {
            // "Pad" number of fields if there are missing ones
            String[] extendedFields = new String[23];
            System.arraycopy(fields, 0, extendedFields, 0, fields.length);
            for (int i = fields.length; i < 23; i++) {
                extendedFields[i] = "";
            }

            fields = extendedFields;
        }

        // calculateLink splits the row again on its own, and an empty link column counts as U.
        String link = calculateLink(line);
        String route = parseRouteId(fields[0]);
        String startPoint = parsePointId(fields[1]);
        String endPoint = parsePointId(fields[2]);
        Altitude minFl = parseAltitude(fields[3]);
        Altitude maxFl = parseAltitude(fields[4]);
        DateTime startTime = parseTimeOfDay(fields[6], false);
        DateTime endTime = parseTimeOfDay(fields[8], true);
        String[] firUirBids = parseFirUids(fields[9]);
        String remark = parseRemark(fields[10]);

        CdrCategory type;

        // Only CDRs have routeType or cdrType filled
        if (fields[20].length() == 0) {
            type = parseRouteType(fields[11]);
        } else {
            type = parseCdrType(fields[20]);
        }

        // Data releases used to retrieve the routes: the current one and the PREOPS one, if any
        DataRelease defaultChmiDataRelease = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease();
        // The PREOPS release is the last accessible release whose MDR status name equals PREOPS,
        // ignoring case. It stays null when none matches, and it is used for the period after the
        // switch.
        List<ChmiDataRelease> dtList = ChmiAccess.getChmiControllerInstance().getAccessibleDataReleaseList();
        DataRelease preops = null;
        for (ChmiDataRelease dt : dtList) {
            if (dt.getMdr() != null && "PREOPS".equalsIgnoreCase(dt.getMdr().getReleaseStatus().name())) {
                preops = dt.getCuaDataRelease();
            }
        }

        // Two states mean the AUP spans an AIRAC switch. They are ordered by start, so
        // beforeMidnight is always the earlier one whatever their array order. Any other count
        // uses only the first state's period.
        if (aup.getStates().length == 2) {
            airacSwitch = true;

            beforeMidnight = aup.getStates()[0].getPeriod();
            afterMidnight = aup.getStates()[1].getPeriod();

            if (beforeMidnight.getStart().getTime() > afterMidnight.getStart().getTime()) {
                afterMidnight = aup.getStates()[0].getPeriod();
                beforeMidnight = aup.getStates()[1].getPeriod();
            }
        } else {
            fullAupPeriod = aup.getStates()[0].getPeriod();
        }

        // Fetch route UID using its ID, as well as starting and ending points
        RouteHeader[] possibleRoutes;
        try {
            possibleRoutes = getRouteUid(route, context);
        } catch (AupFormatException e) {
            addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_ROUTE_ID_NOT_KNOWN, e.getMessage());
            // Cannot do anything without route's UID
            return;
        }

        // Load imported CDR if AUP has only one AMS
        if (!airacSwitch) {
            loadAllocationNormally(fullAupPeriod, startTime, endTime,
                    type, maxFl, minFl, possibleRoutes, context,
                    startPoint, endPoint, route, notImportedElements, line, lineNumber, remark, firUirBids, link,
                    fields, defaultChmiDataRelease);
        }
        // AUP is a 2-AMS one (AIRAC Switch)
        else {
            // Both perods of the AUP are not involved -> only 1 AMS -> normal load
            if (PeriodHelper.contains(beforeMidnight, startTime) && PeriodHelper.containsInclusive(beforeMidnight, endTime)) {
                loadAllocationNormally(beforeMidnight, startTime, endTime,
                        type, maxFl, minFl, possibleRoutes, context,
                        startPoint, endPoint, route, notImportedElements, line, lineNumber, remark, firUirBids, link,
                        fields, defaultChmiDataRelease);
            } else if (PeriodHelper.contains(afterMidnight, startTime) && PeriodHelper.containsInclusive(afterMidnight, endTime)) {
                loadAllocationNormally(afterMidnight, startTime, endTime,
                        type, maxFl, minFl, possibleRoutes, context,
                        startPoint, endPoint, route, notImportedElements, line, lineNumber, remark, firUirBids, link,
                        fields, preops);
            } else if (PeriodHelper.contains(beforeMidnight, startTime) && PeriodHelper.containsInclusive(afterMidnight, endTime)) {
                ArrayList<Period> periods = new ArrayList<Period>();
                periods.add(beforeMidnight);
                periods.add(afterMidnight);
                loadCrossAiracAllocation(periods, startTime, endTime,
                        type, maxFl, minFl, possibleRoutes, context,
                        startPoint, endPoint, route, notImportedElements, line, lineNumber, remark, firUirBids, link,
                        fields, defaultChmiDataRelease, preops);
            }
        }
    }

    /**
     * Loads an allocation that does not cross the AIRAC switch
     *
     * @param period
     * @param startTime
     * @param endTime
     * @param type
     * @param maxFl
     * @param minFl
     * @param possibleRoutes
     * @param context
     * @param startPoint
     * @param endPoint
     * @param route
     * @param notImportedElements
     * @param line
     * @param lineNumber
     * @param remark
     * @param firUirBids
     * @param link
     * @param fields
     * @param dt
     * @throws AupFormatException
     */
    private void loadAllocationNormally(Period period, DateTime startTime,
                                        DateTime endTime, CdrCategory type,
                                        Altitude maxFl, Altitude minFl, RouteHeader[] possibleRoutes,
                                        UsageContext context, String startPoint, String endPoint,
                                        String route, List<ImportReport.NotImportedStatement> notImportedElements,
                                        String line, String lineNumber, String remark,
                                        String[] firUirBids, String link, String[] fields,
                                        DataRelease dt) throws AupFormatException {
        // Builds one CdrAllocation for a statement within a single period, using data release dt
        // to retrieve candidate routes. The CDR attributes come from the row, and a remark of
        // exactly NOT OPENED sets the CDR2-not-opened flag. FIR/UIR lookup errors are not caught
        // here, so they end the whole import.
        CdrAllocation cdr = new CdrAllocation();
        AirRoute cdrRoute = null;

        // Create cdr
        cdr.setCdrCategory(type);
        cdr.setConfirmed(false);
        cdr.setExcludeFromPublication(false);
        cdr.setStartTime(startTime);
        cdr.setEndTime(endTime);
        cdr.setIndex(-1);
        AltitudeRange flRange = new AltitudeRange();
        flRange.setMax(maxFl);
        flRange.setMin(minFl);
        cdr.setFlRange(flRange);
        cdr.setRemark(remark);

        if ("NOT OPENED".equals(remark)) {
            cdr.setCdr2NotOpened(true);
        } else {
            cdr.setCdr2NotOpened(false);
        }
        AirspaceHeader[] firUids = getFirUirs(firUirBids, context);
        cdr.setFirUirIds(firUids);

        // Every candidate is tried without breaking, so when several routes hold both points in
        // the period, the last such candidate's header and details are kept. A candidate whose
        // details could not be retrieved arrives as null and is rejected by getPointUid.
        for (int i = 0; i < possibleRoutes.length; i++) {
            AirRoute testedRoute = getRoute(possibleRoutes[i], context, dt);
            try {
                // Throws exceptions if the point ID is not known in the given route
                getPointUid(startPoint, testedRoute, period);
                getPointUid(endPoint, testedRoute, period);

                cdr.setRoute(possibleRoutes[i]);
                cdrRoute = testedRoute;
            } catch (AupFormatException e) {
                // points not in this route, try the next one
            }
        }

        // If no route is found in which points could be found, it's an error
        if (cdrRoute == null) {
            String extraInfo = "Start and/or end points (" + startPoint + ", " + endPoint + ") could not be found in the route track of " + route;
            addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_ROUTE_ID_NOT_KNOWN, extraInfo);
            // Nothing to do if no route is suitable
            return;
        }

        // Search for the given start and end points in the matching route
        try {
            // Get first and last points's UIDs (we know thanks to previous checks
            // that they exist
            cdr.setFromPoint(getPointUid(startPoint, cdrRoute, period));
            cdr.setToPoint(getPointUid(endPoint, cdrRoute, period));
        } catch (AupFormatException e) {
            // Point ID not known
            addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_POINT_ID_NOT_KNOWN, e.getMessage());
            // Nothing to do if points' IDs are unknown.
            return;
        }

        String extraInfo = "";
        int errCode;
        // The category is checked before the link. Only ZERO, ONE and TWO may be queued; anything
        // else is reported with ERROR_ROUTE_UNLINKED_INVALID_CATEGORY whatever the link.
        if (type != CdrCategory.ONE && type != CdrCategory.TWO && type != CdrCategory.ZERO) {
            // It is unlinked but the CDR Category is not a normal one (ATS, CDR1 or CDR2)
            extraInfo = "The CDR Category is not of an expected type (ATS, CDR1 or CDR2)";
            errCode = AupImporter.ERROR_ROUTE_UNLINKED_INVALID_CATEGORY;
        } else // Unlinked CDR (which means manual and no expansion necessary)
        if (link.equals("U")) {
            errCode = addManualCdr(cdr);
        } // Linked (implicitly or mandatorily) means expansion to be performed
        else {
            String rsaId = parseAreaId(fields[22]);
            errCode = addImplicitCdr(cdr, rsaId, context);
            if (errCode == ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA) {
                extraInfo = "CDR linked to unknown RSA: " + rsaId;
            }
        }

        addToNotImportedList(notImportedElements, line, lineNumber, errCode, extraInfo);
    }

    /**
     * Loads a cross-AIRAC switch allocation
     *
     * @param twoPeriods
     * @param startTime
     * @param endTime
     * @param type
     * @param maxFl
     * @param minFl
     * @param possibleRoutes
     * @param context
     * @param startPoint
     * @param endPoint
     * @param route
     * @param notImportedElements
     * @param line
     * @param lineNumber
     * @param remark
     * @param firUirBids
     * @param link
     * @param fields
     * @param ops
     * @param preops
     * @throws AupFormatException
     */
    private void loadCrossAiracAllocation(ArrayList<Period> twoPeriods, DateTime startTime,
                                          DateTime endTime, CdrCategory type,
                                          Altitude maxFl, Altitude minFl, RouteHeader[] possibleRoutes,
                                          UsageContext context, String startPoint, String endPoint,
                                          String route, List<ImportReport.NotImportedStatement> notImportedElements,
                                          String line, String lineNumber, String remark,
                                          String[] firUirBids, String link, String[] fields,
                                          DataRelease ops, DataRelease preops) throws AupFormatException {
        // Splits a statement that crosses the AIRAC switch into one CDR per period, in list order
        // with the earlier period first. Each part is checked against routes from its own release.
        // The flag records that some candidate failed the point check; it is shared across both
        // periods, so a failure in the first also shapes the second's message.
        boolean isPartiallyAllocated = false;

        // The allocation has to be split in 2 halves
        for (Period period : twoPeriods) {
            CdrAllocation cdr = new CdrAllocation();
            AirRoute cdrRoute = null;

            // Create cdr
            cdr.setCdrCategory(type);
            cdr.setConfirmed(false);
            cdr.setExcludeFromPublication(false);
            cdr.setIndex(-1);
            AltitudeRange flRange = new AltitudeRange();
            flRange.setMax(maxFl);
            flRange.setMin(minFl);
            cdr.setFlRange(flRange);
            cdr.setRemark(remark);

            if ("NOT OPENED".equals(remark)) {
                cdr.setCdr2NotOpened(true);
            } else {
                cdr.setCdr2NotOpened(false);
            }

            AirspaceHeader[] firUids = getFirUirs(firUirBids, context);
            cdr.setFirUirIds(firUids);

            // Time split
            DataRelease dt = null;

            // A period starting before 06:00 is treated as the part after the switch: it runs from
            // the period start to the statement end and uses PREOPS. Otherwise the part runs from
            // the statement start to the period end on the current release. With periods
            // 06:00–00:00 and 00:00–06:00, a statement of 22:00–02:00 gives 22:00–00:00 and
            // 00:00–02:00.
            if (CiamUtil.getTimeOfDay(period.getStart()).getHour() < 6) {
                cdr.setStartTime(period.getStart());
                cdr.setEndTime(endTime);
                dt = preops;
            } else {
                cdr.setStartTime(startTime);
                cdr.setEndTime(period.getEnd());
                dt = ops;
            }

            // As in loadAllocationNormally, the last matching candidate wins. Each failing
            // candidate sets the partial flag even when another candidate matches.
            for (int i = 0; i < possibleRoutes.length; i++) {
                AirRoute testedRoute = getRoute(possibleRoutes[i], context, dt);
                try {
                    // Throws exceptions if the point ID is not known in the given route
                    getPointUid(startPoint, testedRoute, period);
                    getPointUid(endPoint, testedRoute, period);

                    cdr.setRoute(possibleRoutes[i]);
                    cdrRoute = testedRoute;
                } catch (AupFormatException e) {
                    isPartiallyAllocated = true;
                }
            }

            // If no route is found in which points could be found, it's an error
            if (cdrRoute == null) {
                String extraInfo = "Start and/or end points (" + startPoint + ", " + endPoint + ") could not be found in the route track of " + route;
                // When some candidate failed, the message is prefixed with the partial-import text
                // and names this period's bounds. The return skips any later period, while a CDR
                // already queued for an earlier period stays queued.
                if (isPartiallyAllocated) {
                    extraInfo = this.partiallyAllocatedMsg + extraInfo + " from " + format.format(period.getStart()) +
                            " to " + format.format(period.getEnd());
                }
                addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_ROUTE_ID_NOT_KNOWN, extraInfo);
                // Nothing to do if no route is suitable
                return;
            }

            // Search for the given start and end points in the matching route and linked states
            try {
                // Get first and last points's UIDs (we know thanks to previous checks
                // that they exist
                cdr.setFromPoint(getPointUid(startPoint, cdrRoute, period));
                cdr.setToPoint(getPointUid(endPoint, cdrRoute, period));
            } catch (AupFormatException e) {
                // Point ID not known
                addToNotImportedList(notImportedElements, line, lineNumber, AupImporter.ERROR_POINT_ID_NOT_KNOWN, e.getMessage());
                // Nothing to do if points' IDs are unknown.
                return;
            }

            String extraInfo = "";
            int errCode;
            if (type != CdrCategory.ONE && type != CdrCategory.TWO && type != CdrCategory.ZERO) {
                // It is unlinked but the CDR Category is not a normal one (ATS, CDR1 or CDR2)
                extraInfo = "The CDR Category is not of an expected type (ATS, CDR1 or CDR2)";
                errCode = AupImporter.ERROR_ROUTE_UNLINKED_INVALID_CATEGORY;
            } else // Unlinked CDR (which means manual and no expansion necessary)
            if (link.equals("U")) {
                errCode = addManualCdr(cdr);
            } // Linked (implicitly or mandatorily) means expansion to be performed
            else {
                String rsaId = parseAreaId(fields[22]);
                errCode = addImplicitCdr(cdr, rsaId, context);
                if (errCode == ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA) {
                    extraInfo = "CDR linked to unknown RSA: " + rsaId;
                }
            }

            addToNotImportedList(notImportedElements, line, lineNumber, errCode, extraInfo);
        }
    }

    /**
     * Load the [FUA_RS] section into the AUP
     * @param reader
     * @param notImportedElements
     * @throws IOException
     * @throws AupFormatException
     */
    private void loadFuaRestrictions(BufferedReader reader, List<ImportReport.NotImportedStatement> notImportedElements, boolean autoExpand, UsageContext context) throws IOException, AupFormatException {
        // When the [FUA_RS] tag is missing, the default restrictions for every RSA queued from
        // [AREAS] are fetched through GetFuaRestrictionsForRsaTask. That call uses the
        // constructor's context and the data release provider, and any failure there ends the
        // import as a format error.
        try {
            gotoTag(FUA_RS_SECTION, reader);
        } catch (AupFormatException e) {
            // section not present in AUP
            List<RsaAllocation> rsas = new ArrayList<RsaAllocation>();
            for (ModifiedRsa modifiedRsa : modifiedRsas) {
                rsas.add(modifiedRsa.rsa);
            }
            try {
                GetFuaRestrictionsForRsaTask.getFuaRestrictionsForRsaTask(this.context, rsas, dataReleaseProvider);
            } catch (Exception exc) {
                throw new AupFormatException(exc);
            }
            return;
        }

        // Rows are applied one by one, each directly to the AUP through
        // CiamUtil.addFuaRestriction.
        String[] rows = readRows(reader);
        for (int i = 0; i < rows.length; i++) {
            String lineNumber = "[FUA_RS][ROW" + (i + 1) + "]";

            loadFuaRestriction(rows[i], lineNumber, notImportedElements, autoExpand, context);
        }

    }

    /**
     * Attaches one FUA restriction to an RSA queued from [AREAS]. Fields are padded to 15. Field 0
     * is the one-based [AREAS] row number, field 1 the RS or RSG id, field 2 the activation flag
     * and field 3 the remark.
     */
    private void loadFuaRestriction(final String line, String lineNumber, List<ImportReport.NotImportedStatement> notImportedElements, boolean autoExpand,
                                    UsageContext context) throws AupFormatException {
        String[] fields = getFields(line);

        if (fields.length == 0) {
            return;
        } else if (fields.length < 15) {
            // "Pad" number of fields if there are missing ones
            String[] extendedFields = new String[15];
            System.arraycopy(fields, 0, extendedFields, 0, fields.length);
            for (int i = fields.length; i < 15; i++) {
                extendedFields[i] = "";
            }
            fields = extendedFields;
        }

        // Parse fields for current row
        int rsaIndex = parseInt(fields[0]);
        String fuaRsId = parseFuaRsId(fields[1]);
        boolean activate = parseActivate(fields[2]);
        String remark = parseRemark(fields[3]);

        int errCode = NO_ERROR;

        RsaAllocation allocation = null;
        // The first queued entry with that row number wins, so when an area row was split across
        // two states, only its first piece receives the restriction. A row number with no queued
        // RSA, including one whose area row was rejected, gives ERROR_AREA_ID_NOT_KNOWN.
        for (ModifiedRsa modifiedRsa : modifiedRsas) {
            if (modifiedRsa.rowId == rsaIndex) {
                allocation = modifiedRsa.rsa;
                break;
            }
        }
        if (allocation == null) {
            errCode = ERROR_AREA_ID_NOT_KNOWN;
        } else {
            // An unknown or ambiguous RS/RSG id is not caught here, so it ends the whole import
            // instead of rejecting the row.
            EnvObjectHeader header = getFuaRsUid(fuaRsId, context);
            FuaRestriction fuaRs = new FuaRestriction();
            fuaRs.setFuaRestrictionOrGroup(header);
            fuaRs.setActivate(activate);
            fuaRs.setRemark(remark);
            fuaRs.setConfirmed(false);
            fuaRs.setChildren(new FuaRestriction[0]);
            try {
                CiamUtil.addFuaRestriction(aup, allocation, fuaRs);
            } catch (CrossingAiracSwitchException e) {
                // equivalent to an AUP period/subperiod error
                errCode = ERROR_AREA_VALIDITY_OR_FL_INVALID;
            }
        }

        addToNotImportedList(notImportedElements, line, lineNumber, errCode, "");
    }

    private static String parseFuaRsId(String id) throws AupFormatException {
        return id;
    }

    private static boolean parseActivate(String activate) throws AupFormatException {
        // Only the exact upper-case TRUE activates; any other text, including an empty field,
        // gives false.
        return "TRUE".equals(activate);
    }

    private static String calculateLink(String line) throws AupFormatException {
        String link = null;
        // Parses the row a second time just to read column 21. An empty column defaults to U, and
        // any other value must be U, A or N. A row with no fields gives null.
        String[] fields = getFields(line);

        if (fields.length == 0) {
            return null;
        } else if (fields.length < 23) {
            // "Pad" number of fields if there are missing ones
            String[] extendedFields = new String[23];
            System.arraycopy(fields, 0, extendedFields, 0, fields.length);
            for (int i = fields.length; i < 23; i++) {
                extendedFields[i] = "";
            }

            fields = extendedFields;

        }

        if (fields[21].length() == 0) //Column Link is empty
        {
            link = "U";
        } else {
            link = parseRsaLink(fields[21]);
        }

        return link;
    }

    private static String parseMessageType(String type) throws AupFormatException {
        // Only the length is checked here; whether the type is AUP is decided in loadIndex.
        if (type.length() != 3) {
            throw new AupFormatException("Message type has not right size: " + type);
        }
        return type;
    }

    private Altitude parseAltitude(String alt) throws AupFormatException {
        try {
            // Delegates to the inherited altFormat and turns its ParseException into a format
            // error.
            return altFormat.parseObject(alt);
        } catch (ParseException e) {
            throw new AupFormatException("Invalid altitude format: " + alt);
        }
    }

    private DateTime parseDateTime(String date) throws AupFormatException {
        try {
            // Parses day/month/year hour:minute:second in UTC and passes the result through the
            // inherited round.
            return round(parseLooseFormatDateTime(date));
        } catch (ParseException e) {
            throw new AupFormatException("Invalid date / time format: " + date);
        }
    }

    private DateTime parseTimeOfDay(String time, boolean isEnd) throws AupFormatException {
        try {
            return parseLooseTimeOfDay(time, isEnd);
        } catch (ParseException e) {
            throw new AupFormatException("Invalid date format: " + time);
        }
    }

    private static String parseRemark(String remark) throws AupFormatException {
        // A remark over 128 characters throws and so ends the import, rather than rejecting just
        // the row.
        if (remark.length() > 128) {
            throw new AupFormatException("The length of the AUP remark must not exceed 128 characters: " + remark);
        }
        return remark;
    }

    private static String[] parseFirUids(String firUids) throws AupFormatException {
        // Splits on single spaces, drops empty pieces and repeats, and keeps first-seen order; any
        // piece over 12 characters throws. For example, " A  B A " gives A and B, and an empty
        // field gives an empty array.
        String[] bids = firUids.trim().split(" ");
        List<String> bidList = new ArrayList<String>();

        for (int i = 0; i < bids.length; i++) {
            String bid = bids[i].trim();
            if (bid.length() > 12) {
                throw new AupFormatException("The length of the FIR/UIR identifier " + bid + " must not exceed 12 characters: ");
            } else {
                if ((bid.length() > 0)) {
                    if (!bidList.contains(bid)) {
                        bidList.add(bid);
                    }
                }
            }
        }

        return bidList.toArray(new String[bidList.size()]);
    }

    private static String parseAmcId(String id) throws AupFormatException {
        // At most 8 characters are allowed; an empty id passes and is then compared in loadIndex.
        if (id.length() > 8) {
            throw new AupFormatException("The length of the AMC identifier " + id + " must not exceed 8 characters");
        }
        return id;
    }

    private static String parseAreaId(String id) throws AupFormatException {
        // Ids over 12 characters throw. The BLANK value maps to null, which callers then pass on
        // as the lookup id.
        if (id.length() > 12) {
            throw new AupFormatException("The length of the RSA identifier " + id + " must not exceed 8 characters");
        }
        return id.equals(BLANK) ? null : id;
    }

    private static String parseRespUnitId(String id) throws AupFormatException {
        // The length limit is 12; any content up to that, including an empty value, is accepted.
        if (id.length() > 12) {
            throw new AupFormatException("The length of the responsible unit name " + id + " must not exceed 12 characters");
        }
        return id;
    }

    private static String parseRouteId(String id) throws AupFormatException {
        // The length limit is 7. Emptiness is not checked here, so an empty id goes on to the
        // route lookup.
        if (id.length() > 7) {
            throw new AupFormatException("The length of the route identifier " + id + " must not exceed 7 characters");
        }
        return id;
    }

    private static CdrCategory parseRouteType(String type) throws AupFormatException {
        // O maps to CDR category TWO and C to ONE; anything else, including an empty column,
        // throws.
        if (type.equals("O")) {
            return CdrCategory.TWO;
        } else {
            if (type.equals("C")) {
                return CdrCategory.ONE;
            } else {
                throw new AupFormatException("Invalid Route type: " + type);
            }
        }
    }

    private static CdrCategory parseCdrType(String type) throws AupFormatException {
        // A null result from the shared import format means the text matched no CDR category.
        CdrCategory cat = EnumFormats.IMPORT_CDR_CATEGORY_FORMAT.parse(type);
        if (cat == null) {
            throw new AupFormatException("Unknown CDR category: " + type);
        }
        return cat;
    }

    private static String parseRsaLink(String rsa) throws AupFormatException {
        // Accepts exactly U, A or N, with case significant.
        if (rsa.equals("U")) {
            return rsa;
        } else if (rsa.equals("A")) {
            return rsa;
        } else if (rsa.equals("N")) {
            return rsa;
        } else {
            throw new AupFormatException("RSA link " + rsa + "is not of an expected type (U, A, N)");
        }
    }

    private static String parsePointId(String id) throws AupFormatException {
        // Point ids must have 2 to 5 characters, so an empty point column throws and ends the
        // import.
        if (id.length() > 5) {
            throw new AupFormatException("The length of the point identifier " + id + " must not exceed 5 characters");
        }

        if (id.length() < 2) {
            throw new AupFormatException("The length of the point identifier " + id + " must contain at least 2 characters");
        }

        return id;
    }

    /**
     * Queues an unlinked CDR, which needs no expansion
     *
     * @param cdr
     * @return
     */
    private int addManualCdr(CdrAllocation cdr) {
        // Manual CDRs carry an empty RSA array and are always accepted here; the subperiod check
        // happens later in expandAndApplyModifications.
        cdr.setRsas(new AirspaceHeader[0]);
        this.modifiedManualCdrs.add(cdr);
        return NO_ERROR;
    }

    /**
     * Queues a CDR linked to the given RSA
     *
     * @param cdr
     * @param rsaId
     * @return
     */
    private int addImplicitCdr(CdrAllocation cdr, String rsaId, UsageContext context) throws AupFormatException {
        AirspaceHeader rsa;
        try {
            // Any lookup failure, including a service error, is reduced to
            // ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA, and the CDR is then not queued.
            rsa = getAirspaceUid(rsaId,
                new AirspaceType[] { AirspaceType.CRSA, AirspaceType.ERSA },
                context);
        } catch (AupFormatException e) {
            rsa = null;
        }

        if (rsa != null) {
            cdr.setRsas(new AirspaceHeader[]{rsa});
            this.modifiedImplicitCdrs.add(cdr);
            return NO_ERROR;
        } else {
            return ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA;
        }
    }


    private int addRsa(RsaAllocation rsa, int rowId) {
        // Queues the allocation flagged as added, together with the [AREAS] row number that
        // [FUA_RS] rows later match against.
        this.modifiedRsas.add(new ModifiedRsa(rsa, true, rowId));
        return NO_ERROR;
    }

    private AirRoute getRoute(RouteHeader uid, UsageContext context, DataRelease dt) {
        // Returns cached route details or retrieves them from the given data release. A service
        // error or a result that is not an AirRoute gives null, which is not cached, and
        // getPointUid then rejects that candidate.
        AirRoute route = routes.get(uid.getUid());

        if (route == null) {
            try {
                Route aRoute = CuaServiceProvider.retrieveRt(
                    context.toContextualString(),
                    dt,
                    uid);

                if (aRoute instanceof AirRoute) {
                    route = (AirRoute) aRoute;
                }
            } catch (ServiceException e) {
                // Nothing special for handling exceptions in route retrieval
            }

            if (route != null) {
                routes.put(uid.getUid(), route);
            }
        }

        return route;
    }


    private static DateTime parseLooseFormatDateTime(String dateTime)throws ParseException
    {
        // Accepts day/month/year, then hour:minute:second, with optional spaces around them. Day,
        // month, hour, minute and second take one or two digits, and the year takes two to four.
        String dateTimePattern = "\\s*([0-9]{1,2}?)/([0-9]{1,2}?)/([0-9]{2,4}?)\\s*([0-9]{1,2}?):([0-9]{1,2}?):([0-9]{1,2}?)\\s*";
        Pattern p = Pattern.compile(dateTimePattern);
        Matcher m = p.matcher(dateTime.subSequence(0,dateTime.length()));

        if (! m.matches() ) {
            throw new ParseException("Incorrect date-time format: " + dateTimePattern,0);
        }

        int dd = Integer.parseInt(m.group(1));
        int MM = Integer.parseInt(m.group(2));
        int yy = Integer.parseInt(m.group(3));
        int hh = Integer.parseInt(m.group(4));
        int mm = Integer.parseInt(m.group(5));
        int ss = Integer.parseInt(m.group(6));

        // assume no pivot heuristic
        if ( yy < 100 ) {
            yy = yy + 2000;
        }
        // if hour is 24 change to 0 of the next day
        int days = 0;
        if (hh == 24) {
            hh = 0;
            days = 1;
        }

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The calendar is not lenient, so an impossible day or month makes it throw
        // IllegalArgumentException when the time is computed, instead of rolling over.
        cal.setLenient(false);

        cal.set(Calendar.DAY_OF_MONTH, dd);
        cal.set(Calendar.MONTH, MM-1);
        cal.set(Calendar.YEAR, yy);

        cal.set(Calendar.HOUR_OF_DAY, hh);
        cal.set(Calendar.MINUTE, mm);
        cal.set(Calendar.SECOND, ss);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);

        return DateHelper.createDateTime(cal.getTimeInMillis());
    }

    private DateTime parseLooseTimeOfDay(String time, boolean isEnd) throws ParseException
    {
        // Places an HH:mm time on the AUP day; seconds are matched but ignored. Hours before 06:00
        // belong to the next calendar day, and so does an end time of exactly 06:00. With
        // aupDayStart on day D, start 06:00 gives D 06:00, start 05:59 gives D+1 05:59, end 06:00
        // gives D+1 06:00, and 24:00 gives D+1 00:00.
        String dateTimePattern = "\\s*([0-9]{1,2}?):([0-9]{1,2}?)(:[0-9]{1,2}?)?\\s*";
        Pattern p = Pattern.compile(dateTimePattern);
        Matcher m = p.matcher(time.subSequence(0,time.length()));

        if (! m.matches() ) {
            throw new ParseException("Incorrect date-time format: " + dateTimePattern,0);
        }

        int hh = Integer.parseInt(m.group(1));
        int mm = Integer.parseInt(m.group(2));

        // if hour is 24 change to 0
        if (hh == 24) {
            hh = 0;
        }

        // The range check runs after 24 is mapped to 0, so values such as 25 or 61 are rejected
        // here.
        if (hh < 0 || hh > 23 || mm < 0 || mm > 59) {
            throw new ParseException("Invalid time of day: " + time, 0);
        }

        Calendar cal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
        // Starting from aupDayStart keeps its date, and the hour, minute, second and millisecond
        // are then overwritten.
        cal.setTimeInMillis(this.aupDayStart.getTime());

        cal.set(Calendar.HOUR_OF_DAY, hh);
        cal.set(Calendar.MINUTE, mm);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // add 1 day if: hour earlier than 06:00 OR isEnd and hour == 06:00
        if (hh < 6 || (isEnd && (hh == 6) && mm == 0) ) {
            cal.setLenient(true);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            cal.setLenient(false);
        }
        return DateHelper.createDateTime(cal.getTimeInMillis());
    }

    /**
     * Pairs a queued RSA with whether this import added it and its one-based [AREAS] row number.
     * expandAndApplyModifications reads wasAdded, and loadFuaRestriction matches on rowId.
     */
    private static class ModifiedRsa {
        private final RsaAllocation rsa;
        private final boolean wasAdded;
        private final int rowId;

        public ModifiedRsa(RsaAllocation rsa, boolean wasAdded, int rowId) {
            this.rsa = rsa;
            this.wasAdded = wasAdded;
            this.rowId = rowId;
        }
    }
}
