package selveria.cfmu.chmi.controller.ciam.simulations;

import selveria.cfmu.chmi.controller.ControllerStub;

/**
 * The AUP group list screen.
 */
public interface AupGroupQueryControllerStub extends ControllerStub {
}
