/*
 * Stand-in for the CUA client library (not available here): the result of a CUA service call.
 */
package selveria.cfmu.common.iem.validation;

/**
 * Carries the value a CUA service call returned.
 *
 * @param <T> the type of the value
 */
public class MethodResult<T> {

    private final T result;

    public MethodResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
