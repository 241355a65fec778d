package selveria.cfmu.chmi.model;

/**
 * The answers offered with a message: OK only, or yes/no.
 */
public enum PromptOptions {
    OK,
    YES_NO
}
