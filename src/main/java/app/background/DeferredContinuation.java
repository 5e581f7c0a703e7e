/*
 * Keeps the state of ResultCallback.awaitDeferred across a suspension: the awaited deferred, the
 * callback and a saved value stay in fields, and resuming re-enters awaitDeferred with this frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

import kotlinx.coroutines.CompletableDeferred;

// Coroutine continuation
public final class DeferredContinuation extends InterceptingContinuation {
    public final ResultCallback owner2;
    public int label;
    public Object input;
    public CompletableDeferred deferred;
    public ResultCallback owner;
    public Object first;

    public DeferredContinuation(ResultCallback owner2, InterceptingContinuation continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        // Setting the sign bit marks the frame as resumed, while the low bits still hold the step
        // to continue from.
        this.label = label | Integer.MIN_VALUE;
        return ResultCallback.awaitDeferred(owner2, null, this);
    }
}
