package selveria.cfmu.chmi.task.ciam.query;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.MergedCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;
import selveria.cfmu.cua.domain.env.DataReleaseKind;
import selveria.cfmu.cua.domain.env.DataReleaseType;
import selveria.cfmu.cua.domain.env.process.DRs;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.process.MDR;
import selveria.cfmu.cua.domain.env.ut.UtQueryParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection of helper methods for tasks
 */
public class CiamQueryTaskHelper {

    /**
     * Turn an array of unit references to an equivalent collection
     *
     * @param units the units to convert
     * @return a collection containing the units, in the same order.
     */
    public static Collection<UnitHeader> toCollection(UnitHeader[] units) {
        // A null array gives an empty list, never null, so callers can addAll without a check.
        // Null elements are copied as they are.
        Collection<UnitHeader> list = new ArrayList<UnitHeader>();
        if (units != null) {
            for (UnitHeader unit : units) {
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * Generate an unit query id pattern to be passed to core
     *
     * @param context       the usage context
     * @param referenceTime the reference period of the query, used in the process to interpret all units valid within the period
     * @param type          the type of unit to consider
     * @param pattern       a collection of patterns
     *                      if null, defaults to retrieving all units of the specified type valid within the query period
     * @return a matching comma-separated string to pass to the edition modules, empty if nothing matched
     * @throws ServiceException if an error occurred
     */
    public static String generateQueryIdPattern(UsageContext context, Collection<UnitHeader> pattern, UnitType type, Period referenceTime) throws ServiceException {
        StringBuffer ids = new StringBuffer();

        // With a pattern, ids are joined in iteration order with no spaces: units A and B give
        // "A,B". An empty collection gives "".
        if (pattern != null) {
            for (Iterator<UnitHeader> it = pattern.iterator(); it.hasNext(); ) {
                ids.append(EnvObjectHeaderHelper.getBusinessId(it.next()));
                if (it.hasNext()) {
                    ids.append(',');
                }
            }

            return ids.toString().trim();
        } else {
            // With no pattern, every unit of the type valid in the period is fetched with the "*"
            // id from all applicable major releases.
            List<UnitHeader> allUnits = queryUnits(context, "*", new UnitType[]{type}, referenceTime);

            Set<UnitHeader> units = new HashSet<UnitHeader>();
            for (UnitHeader o : allUnits) {
                units.add(o);
            }

            // The set passed here is non-null, so this call goes straight to the joining branch
            // and recurses only once. The id order then follows the HashSet, not the query.
            return generateQueryIdPattern(context, units, type, referenceTime);
        }
    }

    /**
     * Helper method to retrieve the list of all AMCs which were valid in the data release during the reference period
     *
     * @param context       the Usage context (profile)
     * @param referenceTime the period within which the AMCs must be valid
     * @return the matching AMCs
     * @throws ServiceException if an error occurred
     */
    public static List<UnitHeader> getAllAmcs(UsageContext context, Period referenceTime) throws ServiceException {
        // A new list every call. It is empty when no data release applies to the period.
        return new ArrayList<UnitHeader>(getAllUnits(context, UnitType.AMC, referenceTime));
    }

    /**
     * Helper method to query ANU in all OPS and PREOPS major data releases applicable to the reference period
     *
     * @param context       the Usage context
     * @param idPattern     the pattern, such as 'EH*'
     * @param types         the type of ANUs to process
     * @param referenceTime the period within which the ANUs must be valid
     * @return the matching ANUs, without duplicates
     * @throws ServiceException if an error occurred
     */
    private static List<UnitHeader> queryUnits(UsageContext context,
                                               String idPattern,
                                               UnitType[] types,
                                               Period referenceTime) throws ServiceException {
        // get data releases
        DRs allDrs = CuaServiceProvider.retrieveAllDataReleases(context.toContextualString());
        // Only OPS and PREOPS major releases are considered. Minor releases in DRs are not looked
        // at.
        List<MDR> applicableMdrs = new ArrayList<MDR>();

        // an MDR applies if released before the period end and less than four weeks before the period start
        for (MDR mdr : allDrs.getMdrs()) {
            // The window is 7L * 4 * 24 * 60 * 60 * 1000 = 2,419,200,000 ms (28 days). The long
            // literal keeps the product from overflowing int, whose maximum is 2,147,483,647.
            // Example: for a period starting on day 30, a release on day 5 passes (5 + 28 = 33 >
            // 30), and one on day 1 does not.
            if ((mdr.getReleaseStatus() == DataReleaseType.OPS || mdr.getReleaseStatus() == DataReleaseType.PREOPS) &&
                    mdr.getReleaseId().getReleaseDate().getTime() < referenceTime.getEnd().getTime() &&
                    mdr.getReleaseId().getReleaseDate().getTime() + (7L * 4 * 24 * 60 * 60 * 1000) > referenceTime.getStart().getTime()) {
                applicableMdrs.add(mdr);
            }
        }

        List<UnitHeader> units = new ArrayList<UnitHeader>();

        for (MDR mdr : applicableMdrs) {

            // Each comma-separated id is queried on its own in every applicable release. Blank
            // pieces, such as the middle one in "A,,B", are skipped.
            for (String id : idPattern.split(",")) {

                if (id.trim().length() != 0) {
                    DataRelease dr = new DataRelease();

                    dr.setId(mdr.getDrId());
                    dr.setKind(DataReleaseKind.MAJOR);
                    dr.setLevel(mdr.getReleaseStatus());

                    UtQueryParameters params = new UtQueryParameters();
                    params.setIdPattern(id.trim());
                    params.setReferencePeriod(referenceTime);
                    params.setTypePattern(types);

                    // A null result means nothing matched in this release, and it is skipped.
                    UnitHeader[] unitsInDr = CuaServiceProvider.queryUt(context.toContextualString(), dr, params);

                    // append result
                    if (unitsInDr != null) {
                        for (UnitHeader utRef : unitsInDr) {
                            // Units match on business id plus unit type, so the same id as an AMC
                            // and as an FMP is kept twice. The header from the first release in
                            // getMdrs order is kept. The scan is linear, so the whole merge is
                            // quadratic in the result size.
                            boolean alreadyInList = false;

                            // avoid duplicates
                            for (UnitHeader inList : units) {
                                if (EnvObjectHeaderHelper.getBusinessId(inList).equals(EnvObjectHeaderHelper.getBusinessId(utRef))
                                        && inList.getUnitType() == utRef.getUnitType()) {
                                    alreadyInList = true;
                                    break;
                                }
                            }

                            if (!alreadyInList) {
                                units.add(utRef);
                            }
                        }
                    }
                }
            }
        }

        // Never null. It is empty when no release applies or nothing matched.
        return units;
    }


    public static UnitHeader getUnitId(UsageContext context, String anuId, Period period) throws ServiceException {
        // anuId is used as an id pattern, so commas and wildcards are honoured. AMCs and FMPs are
        // searched together.
        List<UnitHeader> ids = queryUnits(context, anuId,
                new UnitType[]{UnitType.AMC, UnitType.FMP}, period);

        // Exactly one match is required. An id that exists both as AMC and as FMP counts as two
        // matches and is refused.
        if (ids == null || ids.size() == 0) {
            throw new ServiceException("Unit " + anuId + " does not exist");
        }

        if (ids.size() > 1) {
            throw new ServiceException("Unit " + anuId + " has multiple matches");
        }

        return ids.get(0);
    }

    public static RepetitiveContainer retrieveRepetitives(UsageContext context, UnitHeader amc, Period reference) throws ServiceException {
        // The current data release must exist. It is read again from the controller for each call
        // below.
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        RepAllocQueryParameters params = new RepAllocQueryParameters();
        params.setAmcId(amc);
        params.setReferencePeriod(reference);

        RepetitiveAupHeader[] refs = selveria.cfmu.chmi.task.ciam.CuaServiceProvider.queryRepetitive(context.toContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                params);

        List<RepetitiveStatement> reps = new ArrayList<RepetitiveStatement>();

        // One retrieval per header. Null statements are dropped, so the container holds only found
        // statements, in header order.
        for (int i = 0; i < refs.length; i++) {
            RepetitiveStatement rep = selveria.cfmu.chmi.task.ciam.CuaServiceProvider.retrieveRepetitive(context.toContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    refs[i]);

            if (rep != null) {
                reps.add(rep);
            }
        }

        return new RepetitiveContainer(amc, reps);
    }

    public static List<UnitHeader> getAllUnits(UsageContext context, UnitType type, Period referenceTime) throws ServiceException {
        // "*" selects every unit of the type; see queryUnits for the release window and
        // deduplication.
        return queryUnits(context, "*", new UnitType[]{type}, referenceTime);
    }

    public static List<ChmiMergedCdrAllocation> mergeCdrs(UsageContext context, List<CdrAllocation> indexedCdrs, FuaServiceContext ctx) throws ServiceException {
        // Prepare indexation map
        Map<Integer, CdrAllocation> cdrsByIndex = new HashMap<Integer, CdrAllocation>();
        // Merge results refer to inputs by getIndex(). If two inputs share an index, the later one
        // replaces the earlier one in this map.
        for (CdrAllocation cdr : indexedCdrs) {
            cdrsByIndex.put(new Integer(cdr.getIndex()), cdr);
        }

        // Query edition controller
        MergedCdrAllocation[] merges = selveria.cfmu.chmi.task.ciam.CuaServiceProvider.mergeCdrs(context.toContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                indexedCdrs.toArray(new CdrAllocation[indexedCdrs.size()]), ctx);

        // Unpack result
        List<ChmiMergedCdrAllocation> results = new ArrayList<ChmiMergedCdrAllocation>();
        for (MergedCdrAllocation merge : merges) {
            List<CdrAllocation> contributors = new ArrayList<CdrAllocation>();
            // Contributors keep the order of getContributorIds(). An id that no input carries
            // yields a null entry.
            for (int index : merge.getContributorIds()) {
                contributors.add(cdrsByIndex.get(new Integer(index)));
            }
            
            results.add(new ChmiMergedCdrAllocation(merge.getResult(), contributors));
        }

        return results;
    }

}
