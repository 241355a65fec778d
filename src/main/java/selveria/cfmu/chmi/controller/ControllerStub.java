package selveria.cfmu.chmi.controller;

import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;

/**
 * A CHMI screen: the controller responsible for the tasks it starts, through which they talk to the user.
 */
public interface ControllerStub {

    /**
     * Shows a message to the user and waits for the answer.
     *
     * @param level   the kind of message
     * @param title   the title of the message
     * @param header  a short summary, may be null or empty
     * @param message the message itself
     * @param options the answers the user is offered
     * @return the user's answer
     */
    PromptChoices notifyMessage(MessageLevel level, String title, String header, String message,
                                PromptOptions options);

    /**
     * Shows a short status message (e.g. "... cancelled") without waiting for an answer.
     *
     * @param message the message
     */
    void displayMessage(String message);
}
