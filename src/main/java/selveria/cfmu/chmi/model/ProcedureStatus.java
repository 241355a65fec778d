package selveria.cfmu.chmi.model;

/**
 * How a task (procedure) ended.
 */
public enum ProcedureStatus {
    SUCCESS,
    WARNING,
    ERROR,
    CANCELLED
}
