package selveria.cfmu.chmi.controller;

import java.util.List;

import selveria.cfmu.chmi.model.ChmiDataRelease;

/**
 * The CHMI application controller: knows the data releases the user works with.
 */
public interface ChmiControllerStub {

    /** @return the data release currently selected by the user, or null when none is active */
    ChmiDataRelease getCurrentDataRelease();

    /** @return the data releases the user may access (OPS, PREOPS...) */
    List<ChmiDataRelease> getAccessibleDataReleaseList();
}
