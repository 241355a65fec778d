/*
 * Stand-in for the CHMI application controller (not available here): the data releases the user works with.
 */
package selveria.cfmu.chmi.stub;

import java.util.ArrayList;
import java.util.List;

import selveria.cfmu.chmi.controller.ChmiControllerStub;
import selveria.cfmu.chmi.model.ChmiDataRelease;
import selveria.cfmu.chmi.task.CuaServiceProvider;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.env.DataReleaseKind;
import selveria.cfmu.cua.domain.env.process.DataRelease;
import selveria.cfmu.cua.domain.env.process.MDR;

/**
 * The application controller: holds the data releases the server answered and the current one, as whoever starts
 * the module sets them. It also tells which release is in force at a date.
 */
public class ApplicationStub implements ChmiControllerStub, AiracHelper.DataReleaseProvider {

    private final List<ChmiDataRelease> releases;
    private ChmiDataRelease current;

    public ApplicationStub(List<ChmiDataRelease> releases) {
        this.releases = releases;
    }

    /**
     * Asks the server for its major data releases; the current one is the release in force now.
     *
     * @param context the context string sent with the call
     */
    public static ApplicationStub fromServer(String context) throws ServiceException {
        List<ChmiDataRelease> releases = new ArrayList<>();
        for (MDR mdr : CuaServiceProvider.retrieveAllDataReleases(context).getMdrs()) {
            DataRelease major = new DataRelease();
            major.setId(mdr.getDrId());
            major.setKind(DataReleaseKind.MAJOR);
            major.setLevel(mdr.getReleaseStatus());
            releases.add(new ChmiDataRelease(major, mdr));
        }
        ApplicationStub application = new ApplicationStub(releases);
        application.setCurrentDataRelease(application.getDataRelease(null));
        return application;
    }

    @Override
    public ChmiDataRelease getCurrentDataRelease() {
        return current;
    }

    public void setCurrentDataRelease(ChmiDataRelease current) {
        this.current = current;
    }

    @Override
    public List<ChmiDataRelease> getAccessibleDataReleaseList() {
        return releases;
    }

    /** @return the release last released at or before the date (the current one when none) */
    @Override
    public ChmiDataRelease getDataRelease(DateTime date) {
        long time = date == null ? System.currentTimeMillis() : date.getTime();
        ChmiDataRelease inForce = null;
        for (ChmiDataRelease release : releases) {
            long released = releaseTime(release);
            if (released <= time && (inForce == null || released > releaseTime(inForce))) {
                inForce = release;
            }
        }
        return inForce != null ? inForce : current;
    }

    private static long releaseTime(ChmiDataRelease release) {
        MDR mdr = release.getMdr();
        return mdr == null || mdr.getReleaseId() == null ? Long.MIN_VALUE : mdr.getReleaseId().getReleaseDate().getTime();
    }
}
