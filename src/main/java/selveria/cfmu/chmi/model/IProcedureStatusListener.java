package selveria.cfmu.chmi.model;

/**
 * Told when a procedure (a task and what the screen does after it) has ended.
 */
public interface IProcedureStatusListener {

    /**
     * @param status how the procedure ended
     */
    void procedureCompleted(ProcedureStatus status);
}
