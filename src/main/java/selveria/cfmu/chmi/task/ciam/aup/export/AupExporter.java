/*
 * Writes one AUP as a sectioned text export: an index section, an areas section, a routes section
 * and an FUA restriction section, in that fixed order. Each section writes its header, a row count
 * after NROWS and EQU, and then numbered rows whose fields each start with SEP. Route rows come
 * either from the AUP's own CDR allocations or, when a merged list is supplied, from each merged
 * result. In full export mode, route rows look up points and routes through CuaServiceProvider
 * against the data release captured at construction, caching hits in two maps, to add country
 * codes and track positions. Field validators throw IllegalArgumentException on oversized or
 * malformed values, which stops the export.
 */
package selveria.cfmu.chmi.task.ciam.aup.export;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.comparator.CdrAllocationComparator;
import selveria.cfmu.chmi.ciam.format.EnumFormats;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.SortedAup;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.Altitude;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.AupCategory;
import selveria.cfmu.cua.domain.env.CdrCategory;
import selveria.cfmu.cua.domain.env.pt.Point;
import selveria.cfmu.cua.domain.env.pt.PointState;
import selveria.cfmu.cua.domain.env.rt.AirRoute;
import selveria.cfmu.cua.domain.env.rt.EnRouteState;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.domain.env.rt.RoutePointRef;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AupExporter extends AAupExportFormat {

	/**
	 * Holds resolved points keyed by header uid, and likewise for routes below; only successful
	 * lookups are stored, so a failed uid is requested again on each row that uses it.
	 */
	private Map<String, Point> points = new HashMap<String, Point>();
	private Map<String, AirRoute> routes = new HashMap<String, AirRoute>();
	/**
	 * Read once in the constructor; its major data release is passed to every point and route
	 * lookup made during the export.
	 */
	private final ChmiDataRelease dr;
	protected final SortedAup aup;
	/**
	 * Chooses whether route rows resolve points and routes for country codes and track indices, or
	 * write blank codes and zero indices.
	 */
	private final boolean fullExport;
	/**
	 * When non-null, replaces the AUP's CDR allocations as the source of route rows.
	 */
	private List<ChmiMergedCdrAllocation> mergedCdrAllocations;

	public AupExporter(AbstractAup aup, boolean fullExport) {
		this(aup, fullExport, null);
	}

	public AupExporter(AbstractAup aup, boolean fullExport,
			List<ChmiMergedCdrAllocation> mergedCdrAllocations) {
		this.aup = new SortedAup(aup);
		this.fullExport = fullExport;
		this.mergedCdrAllocations = mergedCdrAllocations;
		// The data release is taken when the exporter is built, so every later export with this
		// instance uses that release.
		dr = ChmiAccess.getChmiControllerInstance().getCurrentDataRelease();
	}
	
	/**
	 * Validates the target, creates it if absent, then writes all sections through a buffered
	 * writer. An IOException while writing is replaced by one naming the file. A validation
	 * IllegalArgumentException passes through unchanged, and because close runs in finally, the
	 * rows buffered so far are still flushed to the file.
	 */
	public void exportToFile(File file, UsageContext context) throws IOException {

		if (file == null) {
			throw new IOException("File cannot be null");
		}
		if (file.isDirectory()) {
			throw new IOException("Cannot write to a directory");
		}
		if (file.exists() && !file.canWrite()) {
			throw new IOException("Cannot write to file " + file.getAbsolutePath());
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file));
			printAup(out, context);
		}
		catch (IOException e) {
			throw new IOException("Cannot write to file " + file.getAbsolutePath());
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ex) {
					// An exception thrown here replaces any exception already propagating from the
					// try block.
					throw new IOException("Cannot close file " + file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * The order matters: FUA restriction rows refer to area rows by position, so
	 * printFuaRestrictions must walk the same RSA set in the same order as printAreas.
	 */
	private void printAup(BufferedWriter out, UsageContext context) throws IOException {
		printIndex(out);
		printAreas(out);
		printRoutes(out, context);
		printFuaRestrictions(out);
	}

	/**
	 * The index section always has exactly one row, so NROWS is written as 1.
	 */
	private void printIndex(BufferedWriter out) throws IOException {
		out.write(INDEX_SECTION);
		out.newLine();
		out.write(NROWS);
		out.write(EQU);
		out.write(Integer.toString(1));
		out.newLine();
		StringBuffer buf = new StringBuffer();
		buf.append(ROW).append(1).append(EQU);
		printInternalIndex(0, buf);
		// Index fields are message type, validity start and end, AMC id and remark; the empty
		// strings write blank fields in the remaining positions.
		printMessageType("AUP", buf);
		printDateTime(aup.getValidity().getStart(), buf);
		printDateTime(aup.getValidity().getEnd(), buf);
		printString("", buf);
		printAmcId(EnvObjectHeaderHelper.getBusinessId(aup.getAmcId()), buf);
		printRemark(aup.getRemark(), buf);
		printString("", buf);
		printAupDescription("", buf);
		printString("", buf);
		out.write(buf.toString());
		out.newLine();
		out.newLine();
	}

	private void printAreas(BufferedWriter out) throws IOException {
		Set<RsaAllocation> rsas = aup.getRsaAllocations();
		out.write(AREAS_SECTION);
		out.newLine();
		out.write(NROWS);
		out.write(EQU);
		// The count is written before the rows and must equal the number of printArea calls that
		// follow.
		out.write(Integer.toString(rsas.size()));
		out.newLine();
		int i = 0;
		for (RsaAllocation rsa : rsas) {
			// Pre-increment gives 1-based row numbers, so the first area is written as row 1.
			printArea(++i, rsa, out);
		}
		out.newLine();
	}

	private void printArea(int rowNo, RsaAllocation rsa, BufferedWriter out) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append(ROW).append(rowNo).append(EQU);
		printAreaId(EnvObjectHeaderHelper.getBusinessId(rsa.getRsa()), buf);
		printAltitude(rsa.getFlRange().getMin(), buf);
		printAltitude(rsa.getFlRange().getMax(), buf);
		printDate(rsa.getStartTime(), buf);
		// Each time is split into a date field and a time-of-day field; only the date goes through
		// round().
		printTime(rsa.getStartTime(), buf);
		printDate(rsa.getEndTime(), buf);
		printTime(rsa.getEndTime(), buf);
		printAreaType(rsa.getAupCategory(), buf);
		// A null responsible unit becomes an empty field, and trimming happens before the
		// 12-character check, so surrounding spaces do not count.
		printRespUnitId(rsa.getRespUnit() == null ? "" : rsa.getRespUnit().trim(), buf);
		printFirUirList(rsa.getFirUirIds(), buf);
		printRemark(rsa.getRemark(), buf);
		printInternalIndex(0, buf);
		printString("", buf);
		printString("FALSE", buf);
		printString("", buf);
		out.write(buf.toString());
		out.newLine();
	}

	private void printRoutes(BufferedWriter out, UsageContext context) throws IOException {
		Set<CdrAllocation> cdrs;
		if (mergedCdrAllocations != null) {
			// The comparator decides identity in the set, so merged results that compare equal
			// collapse into one row, and the written count can be lower than the list size.
			cdrs = new TreeSet<CdrAllocation>(new CdrAllocationComparator());
			for (ChmiMergedCdrAllocation alloc : mergedCdrAllocations) {
				cdrs.add(alloc.getMergeResult());
			}
		}
		else {
			cdrs = aup.getCdrAllocations();
		}
		out.write(ROUTES_SECTION);
		out.newLine();
		out.write(NROWS);
		out.write(EQU);
		out.write(Integer.toString(cdrs.size()));
		out.newLine();
		int i = 0;
		for (CdrAllocation cdr : cdrs) {
			printRoute(++i, cdr, out, context);
		}
		out.newLine();
	}

	/**
	 * Writes the first NAS of the first point state whose period strictly overlaps the AUP
	 * validity (state start before validity end and state end after validity start). A state
	 * ending exactly at the validity start does not match. A null point or no matching state gives
	 * "??".
	 */
	private void printPointCountryCode(Point point, StringBuffer buf) {
		if (point != null) {
			boolean found = false;
			for (PointState state : point.getStates()) {
				if (state.getNas() != null && state.getNas().length > 0 && state.getPeriod().getStart().getTime() < aup.getValidity().getEnd().getTime() && state.getPeriod().getEnd().getTime() > aup.getValidity().getStart().getTime()) {
					found = true;
					printCountryCode(EnvObjectHeaderHelper.getBusinessId(state.getNas()[0]), buf);
					break;
				}
			}
			if (!found) {
				printCountryCode("??", buf);
			}
		}
		else {
			printCountryCode("??", buf);
		}
	}
	
	private void printRoute(int rowNo, CdrAllocation cdr, BufferedWriter out, UsageContext context) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append(ROW).append(rowNo).append(EQU);
		printRouteId(EnvObjectHeaderHelper.getBusinessId(cdr.getRoute()), buf);
		printPointId(EnvObjectHeaderHelper.getBusinessId(cdr.getFromPoint()), buf);
		printPointId(EnvObjectHeaderHelper.getBusinessId(cdr.getToPoint()), buf);
		printAltitude(cdr.getFlRange().getMin(), buf);
		printAltitude(cdr.getFlRange().getMax(), buf);
		printDate(cdr.getStartTime(), buf);
		printTime(cdr.getStartTime(), buf);
		printDate(cdr.getEndTime(), buf);
		printTime(cdr.getEndTime(), buf);
		printFirUirList(cdr.getFirUirIds(), buf);
		// A CDR2 allocation flagged as not opened exports the fixed remark "NOT OPENED" instead of
		// its own remark.
		printRemark(cdr.getCdr2NotOpened() ? "NOT OPENED" : cdr.getRemark(), buf);
		printRouteType(cdr.getCdrCategory(), buf);
		if (fullExport) {
			// These lookups may call the service once per unresolved uid; results feed the two
			// country-code fields.
			Point startPt = getPoint(cdr.getFromPoint(), context);
			Point endPt = getPoint(cdr.getToPoint(), context);
			printPointCountryCode(startPt, buf);
			printPointCountryCode(endPt, buf);
		}
		else {
			printString("", buf);
			printString("", buf);
		}
		printInternalIndex(0, buf);
		if (fullExport) {
			AirRoute route = getRoute(cdr.getRoute(), context);
			
			if (route != null && route.getStates() != null) {
				EnRouteState state = null;
				for (EnRouteState aState : route.getStates()) {
					// Takes the first route state that strictly overlaps the AUP validity, using
					// the same test as the point country code.
					if (aState.getPeriod().getStart().getTime() < aup.getValidity().getEnd().getTime() && aState.getPeriod().getEnd().getTime() > aup.getValidity().getStart().getTime()) {
						state = aState;
						break;
					}
				}
				if (state != null) {
					RoutePointRef[] rtPoints = state.getCompleteTrack();
					int startIndex = -1;
					int endIndex = -1;
					// Scans the whole track and keeps the last matching index for each end,
					// 0-based; an end that is not found stays -1. For track A,B,C,D with from B
					// and to D, this prints 1 and 3. Because of the else-if, a track point that
					// matches the from id is never tested against the to id.
					for (int i=0; i<rtPoints.length; i++) {
						if (EnvObjectHeaderHelper.getBusinessId(rtPoints[i].getUid()).equals(EnvObjectHeaderHelper.getBusinessId(cdr.getFromPoint()))) {
							startIndex = i;
						}
						else if (EnvObjectHeaderHelper.getBusinessId(rtPoints[i].getUid()).equals(EnvObjectHeaderHelper.getBusinessId(cdr.getToPoint()))) {
							endIndex = i;
						}
					}
					printPointSeqNbr(startIndex, buf);
					printPointSeqNbr(endIndex, buf);
				}
				else {
					// In full mode, -1 marks an unresolved route or no overlapping state; the
					// non-full branch writes 0 instead.
					printPointSeqNbr(-1, buf);
					printPointSeqNbr(-1, buf);
				}
			}
			else {
				printPointSeqNbr(-1, buf);
				printPointSeqNbr(-1, buf);
			}
		}
		else {
			printPointSeqNbr(0, buf);
			printPointSeqNbr(0, buf);
		}
		printString("FALSE", buf);
		printString("", buf);
		printString("Y", buf);
		printCdrType(cdr.getCdrCategory(), buf);
		// Only the first linked RSA is exported; with none, the link field is "U" and the area id
		// is BLANK.
		AirspaceHeader rsa = cdr.getRsas().length > 0 ? cdr.getRsas()[0] : null;
		printRsaLink(rsa, buf);
		printAreaId(rsa == null ? BLANK : EnvObjectHeaderHelper.getBusinessId(rsa), buf);
		out.write(buf.toString());
		out.newLine();
	}

	/**
	 * Uses two passes over the same set, the first counting rows so that NROWS can precede them,
	 * the second printing them; both passes must apply the same child rule.
	 */
	private void printFuaRestrictions(BufferedWriter out) throws IOException {
		Set<RsaAllocation> rsas = aup.getRsaAllocations();
		out.write(FUA_RS_SECTION);
		out.newLine();
		out.write(NROWS);
		out.write(EQU);
		// compute row count
		int i = 0;
		for (RsaAllocation rsa : rsas) {
			if (rsa.getFuaRestrictions() != null)
				for (FuaRestriction fuaRestriction : rsa.getFuaRestrictions()) {
					// A restriction with children adds one row per child instead of a row for
					// itself; a plain restriction plus a group of 3 children gives 4 rows.
					if (fuaRestriction.getChildren() == null || fuaRestriction.getChildren().length == 0) {
						i++;
					}
					else {
						i = i + fuaRestriction.getChildren().length;
					}
				}
		}
		out.write(Integer.toString(i));
		out.newLine();
		// print all rows
		i = 0;
		// j increases for every RSA allocation, including those without restrictions, so it equals
		// that allocation's row number in the areas section.
		int j = 0;
		for (RsaAllocation rsa : rsas) {
			j++;
			if (rsa.getFuaRestrictions() != null)
				for (FuaRestriction fuaRs : rsa.getFuaRestrictions()) {
					if (fuaRs.getChildren() == null || fuaRs.getChildren().length == 0) {
						printFuaRestriction(++i, j, fuaRs, out);
					}
					else {
						for (FuaRestriction fuaRsChild : fuaRs.getChildren()) {
							printFuaRestriction(++i, j, fuaRsChild, out);
						}
					}
				}
		}
		out.newLine();
	}

	private static void printFuaRestriction(int rowNo, int rsaRowNo, FuaRestriction fuaRs, BufferedWriter out) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append(ROW).append(rowNo).append(EQU);
		printRsaIndex(rsaRowNo, buf);
		printFuaRsId(fuaRs.getFuaRestrictionOrGroup(), buf);
		printActivate(fuaRs.getActivate(), buf);
		printRemark(fuaRs.getRemark(), buf);
		out.write(buf.toString());
		out.newLine();
	}

	private static void printRsaIndex(int index, StringBuffer buf) {
		buf.append(SEP);
		buf.append(index);
	}

	private static void printFuaRsId(EnvObjectHeader header, StringBuffer buf) {
		buf.append(SEP);
		buf.append(header != null ? EnvObjectHeaderHelper.getBusinessId(header) : "");
	}

	private static void printActivate(boolean activate, StringBuffer buf) {
		buf.append(SEP);
		buf.append(activate ? "TRUE" : "FALSE");
	}

	private static void printString(String string, StringBuffer buf) {
		buf.append(SEP);
		buf.append(string != null ? string : "");
	}

	private static void printAupDescription(String desc, StringBuffer buf) {
		// Limited to 30 characters with no SEP inside, since SEP would split the field.
		if (desc.length() > 30 || desc.indexOf(SEP) >= 0) {
			throw new IllegalArgumentException("Aup description is too long, or contains backslashes: " + desc);
		}
		printString(desc, buf);
	}

	private static void printMessageType(String type, StringBuffer buf) {
		// Requires exactly three characters, as with "AUP".
		if (type.length() != 3) {
			throw new IllegalArgumentException("Message type has not right size: " + type);
		}
		printString(type, buf);
	}

	private void printAltitude(Altitude alt, StringBuffer buf) {
		printString(altFormat.format(alt), buf);
	}

	private void printDateTime(DateTime date, StringBuffer buf) {
		printString(dateTimeFormat.format(round(date)), buf);
	}

	private void printTime(DateTime time, StringBuffer buf) {
		// Seconds are appended as a fixed ":00" after the formatted time of day.
		printString(timeOfDayFormat.format(time) + ":00", buf);
	}

	private void printDate(DateTime date, StringBuffer buf) {
		printString(dateFormat.format(round(date)), buf);
	}

	private static void printCountryCode(String country, StringBuffer buf) {
		// Accepts one or two characters and pads a single character with a trailing space, so "F"
		// is written as "F ".
		if (country.length() > 2 || country.length() == 0) {
			throw new IllegalArgumentException("Country code has not right size: " + country);
		}
		if (country.length() == 1) {
			country = country + " ";
		}
		printString(country, buf);
	}

	private static void printRemark(String remark, StringBuffer buf) {
		// The 128-character and SEP checks run on the untrimmed remark, so surrounding spaces
		// count toward the limit; null becomes an empty field.
		if (remark != null && ((remark.length() > 128 || remark.indexOf(SEP) >= 0))) {
			throw new IllegalArgumentException("Remark is too long, or contains backslashes: " + remark);
		}
		printString(remark != null ? remark.trim() : null, buf);
	}

	private static void printAreaType(AupCategory type, StringBuffer buf) {
		printString(EnumFormats.IMPORT_RSA_CATEGORY_FORMAT.format(type), buf);
	}

	private static void printAmcId(String id, StringBuffer buf) {
		if (id.length() > 8) {
			throw new IllegalArgumentException("AMC ID is too long: " + id);
		}
		printString(id, buf);
	}

	private static void printAreaId(String id, StringBuffer buf) {
		if (id.length() > 12) {
			throw new IllegalArgumentException("Area ID is too long: " + id);
		}
		printString(id, buf);
	}

	/**
	 * Writes one field whose ids are separated by single spaces, with no trailing space; an empty
	 * array gives an empty field. Each id is limited to 12 characters.
	 */
	private static void printFirUirList(AirspaceHeader[] list, StringBuffer buf) {
		buf.append(SEP);
		for (int i=0; i<list.length; i++) {
			if (EnvObjectHeaderHelper.getBusinessId(list[i]).length() > 12 ) {
				throw new IllegalArgumentException("FIR / UIR ID is too long: " + EnvObjectHeaderHelper.getBusinessId(list[i]));
			}
			buf.append(EnvObjectHeaderHelper.getBusinessId(list[i]));
			if (i < list.length-1) {
				buf.append(" ");
			}
		}		
	}

	private static void printRespUnitId(String id, StringBuffer buf) {
		if (id.length() > 12) {
			throw new IllegalArgumentException("Resp. Unit ID is too long: " + id);
		}
		printString(id, buf);
	}

	private static void printRouteId(String id, StringBuffer buf) {
		if (id.length() > 7) {
			throw new IllegalArgumentException("Route ID is too long: " + id);
		}
		printString(id, buf);
	}

	private static void printRouteType(CdrCategory type, StringBuffer buf) {
		// Categories ZERO and ONE export as "C", TWO as "O"; any other category throws.
		if (type == CdrCategory.ZERO || type == CdrCategory.ONE) {
			printString("C", buf);
		}
		else if (type == CdrCategory.TWO) {
			printString("O", buf);
		}
		else {
			throw new IllegalArgumentException("Invalid CDR type: " + type.toString());
		}
	}
	
	private static void printCdrType(CdrCategory type, StringBuffer buf) {
		printString(EnumFormats.IMPORT_CDR_CATEGORY_FORMAT.format(type), buf);
	}	

	/**
	 * A present RSA always exports "A", because allocated is fixed to true.
	 */
	private static void printRsaLink(AirspaceHeader rsa, StringBuffer buf) {
		if (rsa == null) {
			printString("U", buf);
		}
		else {
			boolean allocated = true;
			printString(allocated ? "A" : "N", buf);
		}
	}
	
	private static void printInternalIndex(int index, StringBuffer buf) {
		printString(Integer.toString(index), buf);
	}

	private static void printPointSeqNbr(int seqNbr, StringBuffer buf) {
		printString(Integer.toString(seqNbr), buf);
	}

	/**
	 * Point ids must be 2 to 5 characters long; either bound failing stops the export.
	 */
	private static void printPointId(String id, StringBuffer buf) {
		if (id.length() > 5) {
			throw new IllegalArgumentException("Point ID over 5 characters cannot be exported: " + id);
		}
		if (id.length() < 2) {
			throw new IllegalArgumentException("Point ID under 2 characters cannot be exported: " + id);
		}
		printString(id, buf);
	}	
	
	/**
	 * A ServiceException or a null result leaves the point null, which the country-code step turns
	 * into "??".
	 */
	private Point getPoint(PointHeader uid, UsageContext context) {
		Point point = points.get(uid.getUid());
		if (point == null) {
			try {
				point = CuaServiceProvider.retrievePt(context.toContextualString(), dr.getCuaMajorDataRelease(), uid);
			}
			catch (ServiceException e) {
				// Ignore error, the point stays unresolved
			}
			if (point != null) {
				points.put(uid.getUid(), point);
			}
		}
		return point;
	}
	
	private AirRoute getRoute(RouteHeader uid, UsageContext context) {
		AirRoute route = routes.get(uid.getUid());
		if (route == null) {
			try {
				Route aRoute = CuaServiceProvider.retrieveRt(context.toContextualString(), dr.getCuaMajorDataRelease(), uid);
				// Only AirRoute results are kept; any other Route type is treated as unresolved,
				// which makes the caller write -1 sequence numbers.
				if (aRoute instanceof AirRoute) {
					route = (AirRoute) aRoute;
				}
			}
			catch (ServiceException e) {
				// Ignore error, the route stays unresolved
			}
			if (route != null) {
				routes.put(uid.getUid(), route);
			}
		}
		return route;
	}
}
