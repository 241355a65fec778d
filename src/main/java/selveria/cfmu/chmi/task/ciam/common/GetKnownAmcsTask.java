/*
 * Specializes RetrieveUnitsTask to units of type AMC: the base class fetches and sorts the units
 * valid for the period, and sendResult forwards the sorted set to the controller's known-AMC list.
 */
package selveria.cfmu.chmi.task.ciam.common;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.chmi.ciam.model.CiamResult;
import selveria.cfmu.chmi.controller.ciam.CiamQueryControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.cua.domain.Period;

import java.util.Set;

/**
 * Retrieve the list of all valid AMCs for a given period
 */
public class GetKnownAmcsTask<S extends CiamQueryControllerStub<R>, R extends CiamResult> extends
        RetrieveUnitsTask<S, R> {


    /**
     * The task name and unit type are fixed; only the period varies.
     */
    public GetKnownAmcsTask(final UsageContext pUc, final Period pPeriod) {
        super(pUc, "Get all AMCs", UnitType.AMC, pPeriod);
    }

    @Override
    protected void sendResult(final Set<UnitHeader> units) {
        getResponsibleController().updateKnownAmcList(units);
    }

}
