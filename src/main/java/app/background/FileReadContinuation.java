/*
 * Frame for ResultCallback.readFile that keeps the open FileInputStream and the callback across a
 * suspension; invokeSuspend stores the resume value and re-enters readFile with this frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

import java.io.FileInputStream;

// Coroutine continuation
public final class FileReadContinuation extends InterceptingContinuation {
    public final ResultCallback owner2;
    public int label;
    public Object input;
    /**
     * Kept in the frame so the resumed readFile still holds the same stream.
     */
    public FileInputStream stream;
    public ResultCallback dataStore;

    public FileReadContinuation(ResultCallback owner2, InterceptingContinuation continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label = label | Integer.MIN_VALUE;
        return owner2.readFile(this);
    }
}
