package selveria.cfmu.chmi.model;

/**
 * The user's answer to a message: OK (also "yes") or NO.
 */
public enum PromptChoices {
    OK,
    NO
}
