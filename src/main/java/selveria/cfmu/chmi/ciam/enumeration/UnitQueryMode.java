package selveria.cfmu.chmi.ciam.enumeration;

/**
 * Which units a query covers: the user's own unit or the AMCs the user selected.
 */
public enum UnitQueryMode {
    OWN_UNIT,
    SELECTED_AMCS
}
