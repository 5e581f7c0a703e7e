package app.task;

/**
 * All fields are final and are set once here.
 */
public final class TaskResult {
    public final TaskKey key;
    public final boolean success;
    public final Object value;

    public TaskResult(TaskKey taskKey, boolean success, Object obj) {
        this.key = taskKey;
        this.success = success;
        this.value = obj;
    }

    /** Whether the task succeeded; Kotlin callers read it as the property isSuccess. */
    public boolean isSuccess() {
        return success;
    }
}
