package selveria.cfmu.chmi.task.ciam;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.access.Profile;
import selveria.cfmu.chmi.ciam.enumeration.AupCreationMode;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.stub.ApplicationStub;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ciam.aup.AupAddRsaTask;
import selveria.cfmu.chmi.task.ciam.aup.AupCreationTask;
import selveria.cfmu.chmi.task.ciam.aup.AupSaveTask;
import selveria.cfmu.chmi.task.ciam.common.InitializationTask;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.server.InMemoryCuaServer;
import selveria.cfmu.chmi.util.PeriodHelper;

/**
 * Starts the module as the CHMI application does, on a fresh CUA server stand-in: the application controller with
 * the data release in force on {@link #DAY}, and a usage context carrying the screens stand-in.
 */
public abstract class CiamTaskTestBase {

    /** The AUP day the tests work on: 2026-12-15 06:00 to 2026-12-16 06:00 UTC. */
    protected static final Period DAY = PeriodHelper.createPeriod(utc("2026-12-15T06:00:00Z"), utc("2026-12-16T06:00:00Z"));

    protected InMemoryCuaServer server;
    protected ScreensStub screens;
    protected UsageContext context;
    protected ApplicationStub application;

    @Before
    public void startModule() throws Exception {
        // A fresh server for each test, so saved AUPs never carry over between tests.
        server = InMemoryCuaServer.start();
        screens = new ScreensStub();
        context = new UsageContext(screens, "amc.user");
        application = ApplicationStub.fromServer(context.toContextualString());
        // Set again before each test, so a test that clears the current release affects only
        // itself.
        application.setCurrentDataRelease(application.getDataRelease(DAY.getStart()));
        // The registration is static, so it outlives the test unless stopModule clears it.
        ChmiAccess.setChmiControllerInstance(application);
    }

    @After
    public void stopModule() {
        // Clears the static controller so the next test cannot see this test's application.
        ChmiAccess.setChmiControllerInstance(null);
    }

    protected static DateTime utc(String iso) {
        // Instant.parse needs an ISO-8601 instant such as "2026-12-15T06:00:00Z"; other text
        // throws DateTimeParseException.
        return DateHelper.createDateTime(Instant.parse(iso).toEpochMilli());
    }

    /** @return the CUA major data release current in the application */
    protected DataRelease release() {
        return application.getCurrentDataRelease().getCuaMajorDataRelease();
    }

    /** @return the header of a unit of the environment data file, e.g. SVAMCN */
    protected UnitHeader unit(String id) throws Exception {
        return CiamQueryTaskHelper.getUnitId(context, id, DAY);
    }

    /** Runs the task; @return it, for its status */
    protected <T extends AbstractTask<?>> T run(T task) {
        // Callers read the screens stub right after, so the task's screen calls must have happened
        // by the time execute returns.
        task.execute();
        return task;
    }

    /** Signs the user in with the permissions; @return the access manager the screen got */
    protected CiamAccessManager signIn(String... permissions) {
        run(new InitializationTask(context, new Profile(List.of(permissions))));
        // Index 1 is the access manager argument of setAccessManager(context, accessManager).
        return (CiamAccessManager) screens.last("setAccessManager").get(1);
    }

    /** Creates the AMC's AUP of the period (a NIL one needs a remark); @return the AUP the creation screen got */
    protected EditableAup createAup(UnitHeader amc, Period period, AupCreationMode mode, String remark) {
        run(new AupCreationTask(context, amc, period, mode, remark, null, null));
        // Index 0 is the AUP of aupCreated(aup, readOnly); the readOnly flag is not checked.
        return (EditableAup) screens.last("aupCreated").get(0);
    }

    /** @return a new empty AUP of SVAMCN for DAY, as the creation screen got it */
    protected EditableAup newAup() throws Exception {
        return createAup(unit("SVAMCN"), DAY, AupCreationMode.EMPTY, null);
    }

    /** @return the AUP's availabilities of the RSAs, in the AUP's order */
    protected static List<RsaAllocation> availabilities(EditableAup aup, String... rsas) {
        // Keeps the AUP's order, not the order of rsas. Unknown ids are dropped, repeated ones
        // count once, and the returned list is unmodifiable.
        return Arrays.stream(aup.getAvailabilities()).filter(a -> List.of(rsas).contains(a.getRsa().getBusinessId()))
                .toList();
    }

    /**
     * Allocates the picked availabilities in the AUP, CDRs expanded, the allocation dialog answering {@code answer}
     * ({@link ScreensStub#ACCEPT}: as proposed, or the allocations), then saves the AUP for the AMC.
     *
     * @return the AUP the edition screen shows after the save
     */
    protected EditableAup allocateAndSave(UnitHeader amc, EditableAup aup, List<RsaAllocation> picked, Object answer) {
        // Queued before the task runs, because the task asks the allocation dialog while it runs.
        screens.answer(answer);
        run(new AupAddRsaTask(context, aup, picked, screens, DAY.getStart(), true, null, application));
        run(new AupSaveTask(context, amc, aup, false, null));
        return shownAup();
    }

    /** @return a new AUP of SVAMCN for DAY allocating the RSAs over the day, saved, as the edition screen shows it */
    protected EditableAup savedAup(String... rsas) throws Exception {
        EditableAup aup = newAup();
        return allocateAndSave(unit("SVAMCN"), aup, availabilities(aup, rsas), ScreensStub.ACCEPT);
    }

    /** @return the AUP the edition screen was shown last */
    protected EditableAup shownAup() {
        // Index 0 is the AUP of displayAup(aup, readOnly).
        return (EditableAup) screens.last("displayAup").get(0);
    }
}
