/*
 * Frame for ResultCallback.iterate: the source, its iterator, a Cursor, the callback and the
 * current item stay in fields while a step is suspended. Resuming through invokeSuspend re-enters
 * iterate with this frame, so the loop continues on the same iterator.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

import java.io.Serializable;
import java.util.Iterator;

// Coroutine continuation
public final class IterateContinuation extends InterceptingContinuation {
    public final ResultCallback owner2;
    public int label;
    public Object value;
    public Serializable source;
    public Iterator iterator;
    public Cursor cursor;
    public ResultCallback owner;
    public Object first;
    public Object item;

    public IterateContinuation(ResultCallback owner2, InterceptingContinuation continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        this.label = label | Integer.MIN_VALUE;
        return owner2.iterate(this);
    }
}
