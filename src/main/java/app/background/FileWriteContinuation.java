/*
 * Frame for ResultCallback.writeFile that saves the target file, the output stream, the stream to
 * close and the callback, so a write that suspends partway resumes with them; invokeSuspend
 * records the resume value and re-enters writeFile with this frame.
 */
package app.background;

import app.coroutine.InterceptingContinuation;

import java.io.File;
import java.io.FileOutputStream;

// Coroutine continuation
public final class FileWriteContinuation extends InterceptingContinuation {
    public final ResultCallback owner;
    public int label;
    public Object input;
    public File file;
    public FileOutputStream outputStream;
    public FileOutputStream streamToClose;
    public ResultCallback dataStore;

    public FileWriteContinuation(ResultCallback owner, InterceptingContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label = label | Integer.MIN_VALUE;
        return owner.writeFile(null, this);
    }
}
