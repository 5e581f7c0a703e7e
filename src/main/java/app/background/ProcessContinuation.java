/*
 * Frame for ResultCallback.process that holds two saved values, first and second, across a
 * suspension; invokeSuspend stores the resume value, flags label and calls process again with this
 * frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

// Coroutine continuation
public final class ProcessContinuation extends InterceptingContinuation {
    public final ResultCallback owner;
    public int label;
    public Object value;
    public Object first;
    public Object second;

    public ProcessContinuation(ResultCallback owner, InterceptingContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.label = label | Integer.MIN_VALUE;
        return owner.process(this);
    }
}
