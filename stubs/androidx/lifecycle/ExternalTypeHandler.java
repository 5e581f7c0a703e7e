// Stand-in for a class the app's decompiled code names androidx.lifecycle.ExternalTypeHandler (not part
// of Lifecycle): the holder its caller (app.history.ValidateTask) reads.
package androidx.lifecycle;

/** Holds the object that handles a task's work (for ValidateTask, the PdfFormWidgets). */
public class ExternalTypeHandler {
    public final Object context;

    public ExternalTypeHandler(Object context) {
        this.context = context;
    }
}
