package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.comparator.RepetitiveCdrAllocationComparator;
import selveria.cfmu.chmi.ciam.comparator.RepetitiveRsaAllocationComparator;
import selveria.cfmu.cua.domain.ciam.RepetitiveCdrAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The repetitive statements (RSA and CDR allocations) of one AMC being edited, each with its edition status
 * since it was read from the server; saving sends the NEW, CHANGED and DELETED ones.
 */
public class RepetitiveContainer {

    private final UnitHeader amc;
    private Map<RepetitiveStatement, RepetitiveEditionStatus> repetitives =
            new LinkedHashMap<RepetitiveStatement, RepetitiveEditionStatus>();

    /**
     * @param amc  the AMC owning the statements
     * @param reps the statements read from the server, all UNCHANGED
     */
    public RepetitiveContainer(UnitHeader amc, List<RepetitiveStatement> reps) {
        this.amc = amc;
        for (RepetitiveStatement rep : reps) {
            repetitives.put(rep, RepetitiveEditionStatus.UNCHANGED);
        }
    }

    public UnitHeader getAmc() {
        return amc;
    }

    /**
     * @return every statement, deleted ones included, with its edition status, in insertion order
     */
    public Map<RepetitiveStatement, RepetitiveEditionStatus> getAllRepetitives() {
        return Collections.unmodifiableMap(repetitives);
    }

    /**
     * @return the repetitive RSA allocations not deleted, in RepetitiveRsaAllocationComparator order
     */
    public List<RepetitiveRsaAllocation> getVisibleRepetitiveRsas() {
        return getVisible(RepetitiveRsaAllocation.class, new RepetitiveRsaAllocationComparator());
    }

    /**
     * @return the repetitive CDR allocations not deleted, in RepetitiveCdrAllocationComparator order
     */
    public List<RepetitiveCdrAllocation> getVisibleRepetitiveCdrs() {
        return getVisible(RepetitiveCdrAllocation.class, new RepetitiveCdrAllocationComparator());
    }

    private <T extends RepetitiveStatement> List<T> getVisible(Class<T> type, Comparator<T> order) {
        List<T> visible = new ArrayList<T>();
        for (Map.Entry<RepetitiveStatement, RepetitiveEditionStatus> entry : repetitives.entrySet()) {
            if (type.isInstance(entry.getKey()) && entry.getValue() != RepetitiveEditionStatus.DELETED) {
                visible.add(type.cast(entry.getKey()));
            }
        }
        visible.sort(order);
        return visible;
    }

    /**
     * Adds a statement to create on the server.
     */
    public void addNewRepetitive(RepetitiveStatement rep) {
        repetitives.put(rep, RepetitiveEditionStatus.NEW);
    }

    /**
     * Deletes a statement: one not yet on the server is dropped, another is marked DELETED.
     */
    public void deleteRepetitive(RepetitiveStatement rep) {
        RepetitiveEditionStatus status = repetitives.get(rep);
        if (status == RepetitiveEditionStatus.NEW) {
            repetitives.remove(rep);
        } else if (status != null) {
            repetitives.put(rep, RepetitiveEditionStatus.DELETED);
        }
    }

    /**
     * Replaces a statement by its edited version, at the same place. The edited one stays NEW if the previous
     * one was not yet on the server, and is CHANGED otherwise; an unknown previous statement makes it NEW.
     */
    public void markRepetitiveAsChanged(RepetitiveStatement previous, RepetitiveStatement edited) {
        RepetitiveEditionStatus previousStatus = repetitives.get(previous);
        if (previousStatus == null) {
            addNewRepetitive(edited);
            return;
        }
        RepetitiveEditionStatus status = previousStatus == RepetitiveEditionStatus.NEW
                ? RepetitiveEditionStatus.NEW : RepetitiveEditionStatus.CHANGED;
        Map<RepetitiveStatement, RepetitiveEditionStatus> updated =
                new LinkedHashMap<RepetitiveStatement, RepetitiveEditionStatus>();
        for (Map.Entry<RepetitiveStatement, RepetitiveEditionStatus> entry : repetitives.entrySet()) {
            if (entry.getKey() == previous) {
                updated.put(edited, status);
            } else if (entry.getKey() != edited) {
                updated.put(entry.getKey(), entry.getValue());
            }
        }
        repetitives = updated;
    }
}
