/*
 * Wraps a ModelDownloadTask as a Runnable so it can be handed to a thread or executor; run calls
 * the task's execute method, and every kind value takes that same path.
 */
package app.ui;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final ModelDownloadTask target;

    public RunnableTask(ModelDownloadTask modelDownloadTask, int i) {
        this.kind = i;
        this.target = modelDownloadTask;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ModelDownloadTask modelDownloadTask = this.target;
        switch (i) {
            case 0:
                modelDownloadTask.execute();
                return;
            default:
                modelDownloadTask.execute();
                return;
        }
    }
}
