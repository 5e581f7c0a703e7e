/*
 * Frame for ResultCallback.read that keeps the callback while the read is suspended; resuming
 * stores the value, sets the sign bit of label and re-enters read with this frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

// Coroutine continuation
public final class ReadContinuation extends InterceptingContinuation {
    public final ResultCallback owner2;
    public int label;
    public Object input;
    public ResultCallback owner;

    public ReadContinuation(ResultCallback owner2, InterceptingContinuation continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label = label | Integer.MIN_VALUE;
        return owner2.read(this);
    }
}
