package app.task;

/**
 * The single in-flight slot of a TaskRunner, as its completion callback (app.support2.ActionCallback
 * kind 26) sees it: the callback frees the slot once the work it was held for has finished.
 */
public interface KeyedSlot {
    /** Frees the slot if it still holds exactly this key; a null key frees nothing. */
    void release(TaskKey taskKey);
}
