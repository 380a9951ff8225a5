/*
 * Carries a background task's outcome back to the main thread, keeping only the exception's
 * message.
 */
package c4;

/**
 * What a background task gives back: its result, or null and the error's message.
 */
public class TaskResult {
    private final Object result;
    private final String error;

    public TaskResult(Object result, Exception error) {
        this.result = result;
        // An exception without a message also leaves error null.
        this.error = error == null ? null : error.getMessage();
    }

    public Object getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
