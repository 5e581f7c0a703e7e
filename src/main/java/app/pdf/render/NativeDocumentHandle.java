/*
 * Wraps a render token from PdfCore, which release aborts and destroy frees.
 */
package app.pdf.render;

import com.briteto.pdf.PdfCore;

public final class NativeDocumentHandle {
    public final long handle;
    public volatile boolean recycled;

    public NativeDocumentHandle() {
        long token;
        try {
            token = PdfCore.newRenderToken();
        }
        catch (RuntimeException | UnsatisfiedLinkError throwable) {
            token = 0L;
        }
        this.handle = token;
    }

    public final void destroy() {
        long token = this.handle;
        if (token != 0L) {
            PdfCore.releaseRenderToken(token);
        }
    }

    public final void release() {
        // recycled is volatile and is set before the abort, so other threads that read it see the
        // change.
        this.recycled = true;
        long token = this.handle;
        if (token != 0L) {
            PdfCore.abortRenderToken(token);
        }
    }
}
