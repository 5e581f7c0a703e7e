// Stand-in for Glide's executor thread factory (GlideExecutor.DefaultPriorityThreadFactory, private
// in Glide): only the strict-network flag its thread runnable (app.tasks2.TaskRunnable kind 1) reads.
package executor;

public final class RequestHolder {
    /** When set, any network access on the executor's threads ends the process. */
    public final boolean strictNetwork;

    public RequestHolder(boolean strictNetwork) {
        this.strictNetwork = strictNetwork;
    }
}
