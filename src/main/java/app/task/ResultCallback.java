/*
 * Receives a TaskResult through onResult.
 */
package app.task;

public interface ResultCallback {
    void onResult(TaskResult result);
}
