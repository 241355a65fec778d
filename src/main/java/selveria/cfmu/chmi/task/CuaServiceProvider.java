/*
 * Wraps environment calls of the CUA server in static methods: each takes the registered
 * connection from connect(), sends the call with a client context built from the caller's
 * contextual string, and unwraps the returned MethodResult with handleMethodResult. Any
 * RemoteCUAException, including the one connect() throws when no connection is registered, becomes
 * a ServiceException carrying getDefaultMessage, which falls back to "CUA server error" for an
 * empty message. Tasks call these from doExecute, where AbstractTask.execute turns the
 * ServiceException into an ERROR status shown to the user.
 */
package selveria.cfmu.chmi.task;

import static selveria.cfmu.chmi.task.cua.CuaClientService.connect;
import static selveria.cfmu.chmi.task.cua.CuaClientService.createDefaultClientContext;
import static selveria.cfmu.chmi.task.cua.CuaClientService.getDefaultMessage;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.PointHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.cua.RemoteCUAException;
import selveria.cfmu.cua.domain.env.as.AsQueryParameters;
import selveria.cfmu.cua.domain.env.process.DRs;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.pt.Point;
import selveria.cfmu.cua.domain.env.rg.RgQueryParameters;
import selveria.cfmu.cua.domain.env.rs.RsQueryParameters;
import selveria.cfmu.cua.domain.env.rt.Route;
import selveria.cfmu.cua.domain.env.rt.RtQueryParameters;
import selveria.cfmu.cua.domain.env.ut.UtQueryParameters;

/**
 * CHMI access to the environment services of the CUA server (data releases, units, airspaces,
 * restrictions, routes, points); server failures become {@link ServiceException}s.
 */
public final class CuaServiceProvider {

    /**
     * Holds only static methods, so it is not meant to be instantiated.
     */
    private CuaServiceProvider() {
    }

    /**
     * The context argument is the task's contextual string, user@Screen, as given by
     * AbstractTask.getContextualString; it travels as the ClientContext of the call.
     */
    public static DRs retrieveAllDataReleases(String context) throws ServiceException {
        try {
            // A null MethodResult yields null rather than an exception, so callers must check the
            // returned DRs before use.
            return handleMethodResult(connect().retrieveAllDataReleases(createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            // Only the message is kept, so execute shows it as the error text and, as for every
            // ServiceException, does not log it.
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    /**
     * Each query reads from the given data release, for instance ChmiDataRelease.getCuaDataRelease
     * or getCuaMajorDataRelease, and returns the matching header array, or null when the server
     * gives no result.
     */
    public static UnitHeader[] queryUt(String context, DataRelease release, UtQueryParameters parameters)
            throws ServiceException {
        try {
            return handleMethodResult(connect().queryUt(release, parameters, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    public static AirspaceHeader[] queryAs(String context, DataRelease release, AsQueryParameters parameters)
            throws ServiceException {
        try {
            return handleMethodResult(connect().queryAs(release, parameters, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    public static EnvObjectHeader[] queryRs(String context, DataRelease release, RsQueryParameters parameters)
            throws ServiceException {
        try {
            return handleMethodResult(connect().queryRs(release, parameters, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    public static EnvObjectHeader[] queryRg(String context, DataRelease release, RgQueryParameters parameters)
            throws ServiceException {
        try {
            return handleMethodResult(connect().queryRg(release, parameters, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    public static RouteHeader[] queryRt(String context, DataRelease release, RtQueryParameters parameters)
            throws ServiceException {
        try {
            return handleMethodResult(connect().queryRt(release, parameters, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    /**
     * Retrieves the full route for a header as returned by queryRt; a missing result comes back as
     * null.
     */
    public static Route retrieveRt(String context, DataRelease release, RouteHeader uid) throws ServiceException {
        try {
            return handleMethodResult(connect().retrieveRt(release, uid, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    public static Point retrievePt(String context, DataRelease release, PointHeader uid) throws ServiceException {
        try {
            return handleMethodResult(connect().retrievePt(release, uid, createDefaultClientContext(context)));
        } catch (RemoteCUAException e) {
            throw new ServiceException(getDefaultMessage(e));
        }
    }

    /**
     * @param methodResult the answer of a service call, may be null
     * @return the value the server returned, null when there is none
     */
    public static <T> T handleMethodResult(MethodResult<T> methodResult) {
        // Returns only getResult(); nothing else in the MethodResult is read here.
        return methodResult == null ? null : methodResult.getResult();
    }
}
