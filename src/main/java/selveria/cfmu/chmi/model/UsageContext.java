package selveria.cfmu.chmi.model;

import selveria.cfmu.chmi.controller.ControllerStub;

/**
 * The context a task runs in: the screen that started it (responsible for it) and the user's name.
 */
public class UsageContext {

    private final ControllerStub controller;
    private final String userName;

    /**
     * @param controller the screen that starts the task
     * @param userName   the name of the user
     */
    public UsageContext(ControllerStub controller, String userName) {
        this.controller = controller;
        this.userName = userName;
    }

    /** @return the screen responsible for the tasks run in this context */
    public ControllerStub getController() {
        return controller;
    }

    /**
     * @return the context string sent with each service call: {@code user@Screen}
     */
    public String toContextualString() {
        String screen = controller == null ? "none" : controller.getClass().getSimpleName();
        return userName + "@" + screen;
    }
}
