/*
 * Frame for the static AppUtilsKt.runAllSuspending, which has no owner object; it keeps the
 * operation and the iterator in use so that the loop resumes at the same position.
 */
package app.background;

import app.coroutine.InterceptingContinuation;
import app.util2.AppUtilsKt;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

// Coroutine continuation
public final class IteratorContinuation extends InterceptingContinuation {

    public int label;
    public Object value;

    public Serializable operation;
    public Iterator iterator;

    public IteratorContinuation(Continuation $completion) {
        super($completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        // Marks the frame as resumed; the low bits still hold the step.
        this.label |= Integer.MIN_VALUE;
        return AppUtilsKt.runAllSuspending(null, null, this);
    }
}
