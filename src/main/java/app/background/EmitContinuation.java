/*
 * Suspension frame for ForwardingCollector.emit; it keeps label and the resume value, and resuming
 * calls emit again with this frame so it continues where it stopped.
 */
package app.background;

import kotlin.coroutines.Continuation;

import app.coroutine.InterceptingContinuation;

// Coroutine continuation
public final class EmitContinuation extends InterceptingContinuation {
    public final ForwardingCollector owner;
    public int label;
    public Object value;

    public EmitContinuation(ForwardingCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // The sign bit flags a resumed call, and the lower bits keep the step.
        this.label = label | Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
