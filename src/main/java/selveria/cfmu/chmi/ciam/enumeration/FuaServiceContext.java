package selveria.cfmu.chmi.ciam.enumeration;

/**
 * The kind of plan a FUA service call works for: an AUP, a UUP or the repetitive statements.
 */
public enum FuaServiceContext {
    AUP_CONTEXT,
    UUP_CONTEXT,
    REP_CONTEXT
}
