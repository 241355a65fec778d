package selveria.cfmu.chmi.ciam.model;

/**
 * A result a CIAM query task hands to its query screen.
 */
public interface CiamResult {
}
