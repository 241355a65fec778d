package selveria.cfmu.chmi.controller.ciam.simulations;

import selveria.cfmu.chmi.controller.ControllerStub;

/**
 * The AUP group creation screen.
 */
public interface CreateAupGroupControllerStub extends ControllerStub {

    /** Closes the screen. */
    void shutdown();
}
