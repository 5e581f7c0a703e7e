/*
 * Receives one result value from a finished background task.
 */
package app.editor;

public interface ResultCallback {
    void onResult(Object value);
}
