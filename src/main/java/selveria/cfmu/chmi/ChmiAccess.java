package selveria.cfmu.chmi;

import selveria.cfmu.chmi.controller.ChmiControllerStub;

/**
 * Entry point to the running CHMI application: holds the application controller the application sets at start.
 */
public final class ChmiAccess {

    private static ChmiControllerStub chmiController;

    private ChmiAccess() {
    }

    /**
     * @return the application controller, or null when the application has not set one
     */
    public static ChmiControllerStub getChmiControllerInstance() {
        return chmiController;
    }

    /**
     * Sets the application controller, called by the application when it starts.
     *
     * @param controller the application controller
     */
    public static void setChmiControllerInstance(ChmiControllerStub controller) {
        chmiController = controller;
    }
}
