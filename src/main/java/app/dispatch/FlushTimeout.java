package app.dispatch;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * The fallback timer of {@link DocumentActivity#flushThenRun}: posted with the flush's token, it
 * ends that flush with {@link #result} (2, "drain timed out") when the editor has not answered in
 * time. A flush that already finished, or was replaced by a newer one, is left alone.
 */
public final class FlushTimeout implements Runnable {
    public final DocumentActivity activity;
    /** The token of the flush this timer belongs to. */
    public final long token;
    public final Runnable action;
    public final Runnable denial;
    /** The result handed to {@link DocumentActivity#onFlushFinished} when the timer fires. */
    public final int result;

    public FlushTimeout(DocumentActivity activity, long token, Runnable action, Runnable denial, int result) {
        this.activity = activity;
        this.token = token;
        this.action = action;
        this.denial = denial;
        this.result = result;
    }

    @Override
    public void run() {
        // Only the flush still pending under this token is finished; the completion callback may
        // have won the race, in which case flushPending is already cleared.
        if (activity.flushPending && activity.flushToken == token) {
            DocumentActivity.onFlushFinished(activity, result, action, denial);
        }
    }
}
