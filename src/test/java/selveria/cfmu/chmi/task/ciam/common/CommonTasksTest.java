/*
 * Tests the shared CIAM tasks: initialisation from a profile's permissions, the known AMCs and
 * FMPs of a period, and route retrieval with its cache. Tests that need a different environment
 * restart the in-memory server on a copy of the bundled data file with one line appended. The
 * copy's path is passed through a system property only while the server starts.
 */
package selveria.cfmu.chmi.task.ciam.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.access.Profile;
import selveria.cfmu.chmi.ciam.enumeration.FuaServiceContext;
import selveria.cfmu.chmi.model.ProcedureStatus;
import selveria.cfmu.chmi.task.ciam.CiamCache;
import selveria.cfmu.chmi.task.ciam.CiamTaskTestBase;
import selveria.cfmu.chmi.task.ciam.util.DateUtil;
import selveria.cfmu.chmi.util.PeriodHelper;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;
import selveria.cfmu.cua.server.EnvironmentData;
import selveria.cfmu.cua.server.InMemoryCuaServer;

/** Initialisation from the profile, the known AMCs/FMPs, an AMC's manageable routes. */
public class CommonTasksTest extends CiamTaskTestBase {

    /** Restarts the server stand-in on the data file with one more line (a later USER line wins). */
    private void serverWith(String line) throws Exception {
        File file = File.createTempFile("cua-environment", ".txt");
        file.deleteOnExit();
        // The bundled resource is read as UTF-8, and the extra line is added at its end.
        try (InputStream in = getClass().getResourceAsStream("/cua-environment.txt")) {
            Files.writeString(file.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8) + line + "\n");
        }
        System.setProperty(EnvironmentData.FILE_PROPERTY, file.getPath());
        try {
            server = InMemoryCuaServer.start();
        } finally {
            // Cleared in finally, so that later server starts in the same JVM use the bundled file
            // even if this start fails.
            System.clearProperty(EnvironmentData.FILE_PROPERTY);
        }
    }

    private static List<String> ids(Collection<?> headers) {
        // Each element is cast to EnvObjectHeader, so the collection must hold only headers.
        return headers.stream().map(h -> EnvObjectHeaderHelper.getBusinessId((EnvObjectHeader) h)).toList();
    }

    @Test
    public void initializationGivesAnAmcUserItsRightsAndOwnUnit() {
        CiamAccessManager amc = signIn("fua.CreateAUP");
        // fua.CreateAUP alone grants the AMC role with create, edit, view and repetitive rights.
        assertTrue(amc.hasAccessToCiam() && amc.isAmc() && amc.canCreateAup() && amc.canEditAup()
                && amc.canViewAup() && amc.canEditRepetitives());
        assertFalse(amc.isCadf() || amc.isFmp() || amc.isMilo() || amc.canPublishAups() || amc.canViewASMonitor());
        assertEquals("SVAMCN", EnvObjectHeaderHelper.getBusinessId(amc.getOwnUnit()));
        // The start-status notification carries SUCCESS as its first argument.
        assertEquals(ProcedureStatus.SUCCESS, screens.last("notifyStartProcedureStatus").get(0));
    }

    @Test
    public void initializationRolesFollowThePermissions() throws Exception {
        CiamAccessManager fmp = signIn("fua.DisplayAUP", "fua.RSAMonitorDisplay");
        assertTrue(fmp.isFmp() && fmp.canViewAup() && fmp.canViewASMonitor() && !fmp.canEditAup());
        assertNull(fmp.getOwnUnit());
        // Acting as CADF leaves no own unit, even with modify and publish rights.
        CiamAccessManager cadf = signIn("fua.ActAsCadf", "fua.ModifyAUP", "fua.PublishAUP");
        assertTrue(cadf.isCadf() && !cadf.isAmc() && cadf.canEditAup() && cadf.canPublishAups());
        assertNull(cadf.getOwnUnit());
        assertTrue(signIn("fua.ManageAUPGroups", "fua.ActAsCadf").isMilo());
        CiamAccessManager none = signIn("fua.SomethingElse");
        assertFalse(none.hasAccessToCiam() || none.canViewAup());
        // A profile with no recognised permission ends initialisation as CANCELLED.
        assertEquals(ProcedureStatus.CANCELLED, screens.last("notifyStartProcedureStatus").get(0));
        // the server names a unit the environment lacks: the start ends in error, the screen gets no rights
        serverWith("USER;SVGONE");
        // Cleared so that the null check below only sees calls from this run.
        screens.calls.clear();
        InitializationTask init = run(new InitializationTask(context, new Profile(List.of("fua.CreateAUP"))));
        assertEquals(ProcedureStatus.ERROR, init.getStatus());
        assertEquals("Unit SVGONE does not exist", init.getStatusMessage());
        assertNull(screens.last("setAccessManager"));
    }

    @Test
    public void knownUnitsAreTheAmcsAndFmpsOfThePeriod() {
        new GetKnownAmcsTask<>(context, DAY).execute();
        // Both AMCs of the environment are known for DAY, and SVFMP is the only FMP.
        assertEquals(List.of("SVAMCN", "SVAMCS"), ids((Collection<?>) screens.last("updateKnownAmcList").get(0)));
        new GetKnownFmpsTask<>(context, DAY).execute();
        assertEquals(List.of("SVFMP"), ids((Collection<?>) screens.last("updateKnownFmpList").get(0)));
        // no data release serves 2020: no unit is known then
        new GetKnownAmcsTask<>(context, PeriodHelper.createPeriod(utc("2020-01-01T06:00:00Z"),
                utc("2020-01-02T06:00:00Z"))).execute();
        // A period that no release serves gives an empty list rather than an error.
        assertTrue(((Collection<?>) screens.last("updateKnownAmcList").get(0)).isEmpty());
    }

    @Test
    public void routesOfAnAmcReachTheScreenAndAreCachedForItsPeriod() throws Exception {
        new RetrieveRoutesTask(context, unit("SVAMCN"), DAY, FuaServiceContext.AUP_CONTEXT).execute();
        List<Object> shown = screens.last("setManageableRoutes");
        ManageableRoutes routes = (ManageableRoutes) shown.get(0);
        // UN851 can be both opened and closed, while UL602 can only be opened.
        assertEquals(List.of("UN851", "UL602"), ids(Arrays.asList(routes.getOpeningRoutes())));
        assertEquals(List.of("UN851"), ids(Arrays.asList(routes.getClosingRoutes())));
        // The cache is keyed by AMC id and period. The lookup with a period one minute longer
        // misses, so only the exact period hits.
        CiamCache.RouteCache cache = CiamCache.getRouteCache("SVAMCN",
                PeriodHelper.createPeriod(DAY.getStart().getTime(), DAY.getEnd().getTime()));
        // assertSame shows that the cache holds the very objects the screen received.
        assertSame(routes, cache.getPortions());
        assertSame(shown.get(1), cache.getLastUpdate());
        assertNull(CiamCache.getRouteCache("SVAMCN",
                PeriodHelper.createPeriod(DAY.getStart().getTime(), DAY.getEnd().getTime() + DateUtil.ONE_MIN_IN_MSEC)));
    }

    @Test
    public void routesMistakesAreReportedToTheUser() throws Exception {
        // an AMC owning no RSA
        serverWith("UNIT;SVAMCE;AMC");
        RetrieveRoutesTask none = run(new RetrieveRoutesTask(context, unit("SVAMCE"), DAY,
                FuaServiceContext.AUP_CONTEXT));
        assertEquals(ProcedureStatus.ERROR, none.getStatus());
        // The error reaches the screen, and no routes are set.
        assertEquals("No available Route for period", screens.last("notifyMessage").get(2));
        assertNull(screens.last("setManageableRoutes"));
        // no current data release
        application.setCurrentDataRelease(null);
        // The UUP context also checks for a current release before retrieving.
        new RetrieveRoutesTask(context, unit("SVAMCN"), DAY, FuaServiceContext.UUP_CONTEXT).execute();
        assertEquals("No Data Release Available", screens.last("notifyMessage").get(3));
        assertNull(screens.last("setManageableRoutes"));
    }
}
