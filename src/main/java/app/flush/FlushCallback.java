package app.flush;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Completion callback of {@link DocumentActivity#flushThenRun}: the editor queue reports how its
 * drain ended (1 done, 2 timed out, 3 failed) and the flush carrying {@link #token} is finished
 * with that result, unless its 20-second fallback timer or a newer flush came first.
 */
public final class FlushCallback {
    public final DocumentActivity activity;
    public final long token;
    public final Runnable action;
    public final Runnable denial;

    public FlushCallback(DocumentActivity activity, long token, Runnable action, Runnable denial) {
        this.activity = activity;
        this.token = token;
        this.action = action;
        this.denial = denial;
    }

    /** Finishes the flush with {@code result} if it is still the pending one. */
    public void onResult(int result) {
        if (activity.flushPending && activity.flushToken == token) {
            DocumentActivity.onFlushFinished(activity, result, action, denial);
        }
    }
}
