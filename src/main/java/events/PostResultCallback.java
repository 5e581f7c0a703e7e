package events;

/**
 * Delivers one queued event post to its subscriber (TaskRunnable kind 11 hands it the post it
 * took from the queue).
 */
public interface PostResultCallback {
    void deliver(PendingPost post);
}
