package app.async;

import app.pdf.render.AnnotationSession;
import app.pdf.render.NativeDocumentHandle;

/**
 * The background half of a page render run by a BaseTask: {@link #doInBackground} draws with a
 * native render handle of its own, which {@link #abort} stops mid-render and {@link #cleanup}
 * frees once the task is over.
 */
public abstract class AsyncRenderTask {
    public final AnnotationSession session;
    public NativeDocumentHandle handle;

    public AsyncRenderTask(AnnotationSession session) {
        this.session = session;
        this.handle = new NativeDocumentHandle();
    }

    /** The render itself, on a background thread; its result goes to BaseTask.onPostExecute. */
    public abstract Object doInBackground(NativeDocumentHandle handle, Object[] params);

    /** Runs {@link #doInBackground} with this task's handle. */
    public final Object run(Object[] params) {
        return doInBackground(handle, params);
    }

    /** Asks a running render to stop. */
    public void abort() {
        NativeDocumentHandle h = handle;
        if (h != null) {
            h.release();
        }
    }

    /** Frees the render handle; the task cannot run again. */
    public void cleanup() {
        NativeDocumentHandle h = handle;
        if (h != null) {
            h.destroy();
            handle = null;
        }
    }
}
