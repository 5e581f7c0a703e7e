// Stand-in for WorkManager's WorkerWrapper (its work spec field is internal to work-runtime): only
// the spec app.tasks2.TaskRunnable (kind 12) reads.
package work;

import androidx.work.impl.model.WorkSpec;

public final class TextMeasurer {
    public final WorkSpec record;

    public TextMeasurer(WorkSpec record) {
        this.record = record;
    }
}
