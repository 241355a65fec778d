/*
 * Template for unit lookups: doExecute fetches every unit of the configured type valid in the
 * period, sorts the units into a set, and hands the set to the subclass through sendResult.
 */
package selveria.cfmu.chmi.task.ciam.common;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.chmi.ciam.model.CiamResult;
import selveria.cfmu.chmi.controller.ciam.CiamQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.cua.domain.Period;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Retrieve the list of all valid units of a given type for a given period,
 * sorted by business id
 */
public abstract class RetrieveUnitsTask<S extends CiamQueryControllerStub<R>, R extends CiamResult> extends
        AbstractTask<S> {

    private final UnitType unitType;
    private final Period period;

    public RetrieveUnitsTask(final UsageContext pUc, final String pName, final UnitType pUnittype,
            final Period pPeriod) {
        super(pUc, pName);
        this.unitType = pUnittype;
        this.period = pPeriod;
    }

    @Override
    public boolean canBeForgotten() {
        return true;
    }

    /**
     * Final, so subclasses change only where the result goes, not how it is fetched and sorted.
     */
    @Override
    protected final void doExecute() throws ServiceException {
        final List<UnitHeader> units = CiamQueryTaskHelper.getAllUnits(this.getContext(), this.unitType,
                this.period);

        // Units compare by business id alone, so two headers with the same id count as one and the
        // TreeSet keeps only the first added; an empty list gives an empty set.
        final TreeSet<UnitHeader> set = new TreeSet<UnitHeader>(new Comparator<UnitHeader>() {

            @Override
            public int compare(final UnitHeader o1, final UnitHeader o2) {
                return EnvObjectHeaderHelper.getBusinessId(o1).compareTo(EnvObjectHeaderHelper.getBusinessId(o2));
            }

        });
        // Sort
        set.addAll(units);
        sendResult(set);
    }

    /**
     * Receives the sorted set, once per run.
     */
    protected abstract void sendResult(final Set<UnitHeader> units);
}
