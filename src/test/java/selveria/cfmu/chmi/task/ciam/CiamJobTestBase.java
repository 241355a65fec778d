package selveria.cfmu.chmi.task.ciam;

import java.time.Instant;

import org.junit.After;
import org.junit.Before;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.stub.ApplicationStub;
import selveria.cfmu.chmi.task.ciam.query.CiamQueryTaskHelper;
import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.server.InMemoryCuaServer;
import selveria.cfmu.chmi.util.PeriodHelper;

/**
 * Starts the module as the CHMI application does, on a fresh CUA server stand-in: the application controller with
 * the data release in force on {@link #DAY}, and a usage context carrying the screens stand-in.
 */
public abstract class CiamJobTestBase {

    /** The AUP day the jobs work on: 2026-12-15 06:00 to 2026-12-16 06:00 UTC. */
    protected static final Period DAY = PeriodHelper.createPeriod(utc("2026-12-15T06:00:00Z"), utc("2026-12-16T06:00:00Z"));

    protected InMemoryCuaServer server;
    protected ScreensStub screens;
    protected UsageContext context;
    protected ApplicationStub application;

    @Before
    public void startModule() throws Exception {
        server = InMemoryCuaServer.start();
        screens = new ScreensStub();
        context = new UsageContext(screens, "amc.user");
        application = ApplicationStub.fromServer(context.toContextualString());
        application.setCurrentDataRelease(application.getDataRelease(DAY.getStart()));
        ChmiAccess.setChmiControllerInstance(application);
    }

    @After
    public void stopModule() {
        ChmiAccess.setChmiControllerInstance(null);
    }

    protected static DateTime utc(String iso) {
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
}
