/*
 * Frame for ResultCallback.applyUpdate that saves the current state, the value and the callback
 * across a suspension; invokeSuspend stores the resume value, flags label and re-enters
 * applyUpdate with this frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

// Coroutine continuation
public final class UpdateContinuation extends InterceptingContinuation {
    public final ResultCallback owner;
    public int label;
    public Object input;
    public Object state;
    public Object value;
    public ResultCallback dataStore;

    public UpdateContinuation(ResultCallback owner, InterceptingContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label = label | Integer.MIN_VALUE;
        return owner.applyUpdate(null, null, this);
    }
}
