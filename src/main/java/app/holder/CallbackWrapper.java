package app.holder;

import app.flush.FlushCallback;

/**
 * What DocumentActivity.flushThenRun hands the editor queue's waiter (FinishOnce): the flush's
 * completion callback, which the waiter finishes with the drain's result.
 */
public final class CallbackWrapper {
    public final FlushCallback input;

    public CallbackWrapper(FlushCallback input) {
        this.input = input;
    }
}
