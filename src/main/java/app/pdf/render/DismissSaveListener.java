/*
 * Tells the form controller that an editor dialog closed without a choice. Two shared flags guard
 * the call: nothing happens once the dismissed flag is set, and compareAndSet on the saved flag
 * lets the cancel go through at most once, even if onDismiss runs again.
 */
package app.pdf.render;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import app.task.TaskKey;
import forms.controller.FormFieldController;

public final class DismissSaveListener implements DialogInterface.OnDismissListener {
    public final TaskKey request;
    public final AtomicBoolean saved;
    public final AtomicBoolean dismissed;
    public final PdfPageView viewer;

    public DismissSaveListener(PdfPageView pdfPageView, AtomicBoolean atomicBoolean, AtomicBoolean atomicBoolean2, TaskKey taskKey) {
        this.viewer = pdfPageView;
        this.dismissed = atomicBoolean;
        this.saved = atomicBoolean2;
        this.request = taskKey;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        FormFieldController formController = this.viewer.formController;
        // Whoever sets the saved flag first wins, so a second dismiss, or a save that set the flag
        // earlier, makes this return.
        if (this.dismissed.get() || !this.saved.compareAndSet(false, true)) {
            return;
        }
        // Dismissed without a choice: the editor closed without committing.
        formController.onEditorCancelled(this.request);
    }
}
