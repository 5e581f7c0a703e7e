/*
 * Declares a task that returns an object and may fail with an IOException.
 */
package app.editor;

import java.io.IOException;

public interface ThrowingTask {
    public Object run() throws IOException;
}
