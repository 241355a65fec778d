package selveria.cfmu.chmi.task.ciam.aup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** What the AUP lifecycle tests share: an AMC user of SVAMCN creating, allocating and saving its AUP of DAY. */
abstract class AupLifecycleFixture extends CiamTaskTestBase {

    protected UnitHeader amc;

    /**
     * Runs before each test; tests that act for SVAMCS switch amc afterwards.
     */
    @Before
    public void ownAmc() throws Exception {
        amc = unit("SVAMCN");
    }

    protected static CiamAccessManager user(boolean cadf, UnitHeader unit) {
        // The second and third flags are always opposite: cadf and !cadf.
        return new CiamAccessManager(true, cadf, !cadf, false, false, unit, true, true, true, true, true, false);
    }

    /** @return the hour of DAY, 6 to 30 (06:00 the next day) */
    protected static DateTime at(int hour) {
        // DAY starts at hour 6. at(8) is DAY start + 2 h and at(30) is + 24 h; at(32) falls past
        // the day.
        return new DateTime(DAY.getStart().getTime() + (hour - 6) * DateUtil.ONE_HOUR_IN_MSEC);
    }

    /** @return the editable AUP the creation screen was handed */
    protected EditableAup create(AupCreationMode mode) {
        return createAup(amc, DAY, mode, "quiet day");
    }

    /** Creates the AUP, allocates SVTRA10 over each pair of hours (CDRs expanded) and saves it; @return it shown */
    protected EditableAup saved(int... hours) {
        EditableAup created = create(AupCreationMode.EMPTY);
        RsaAllocation available = created.getAvailabilities()[0];
        List<RsaAllocation> allocations = new ArrayList<>();
        // Hours are read in pairs; an odd count throws ArrayIndexOutOfBoundsException. saved(8,
        // 12, 12, 16) makes two allocations.
        for (int i = 0; i < hours.length; i += 2) {
            RsaAllocation rsa = available.copy();
            rsa.setStartTime(at(hours[i]));
            rsa.setEndTime(at(hours[i + 1]));
            allocations.add(rsa);
        }
        // Only the first availability is offered.
        return allocateAndSave(amc, created, List.of(available), allocations);
    }

    protected AbstractAup stored() {
        List<AbstractAup> plans = server.getFuaService().getPlans();
        // The most recently stored plan; throws IndexOutOfBoundsException when none is stored.
        return plans.get(plans.size() - 1);
    }

    /** @return header and message of the last message shown */
    protected String told() {
        List<Object> message = screens.last("notifyMessage");
        // Arguments 2 and 3 of the last notifyMessage call.
        return message.get(2) + " / " + message.get(3);
    }
}
