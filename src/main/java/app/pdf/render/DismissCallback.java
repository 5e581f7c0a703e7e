/*
 * Reacts to a dialog closing. It clears the shared open flag and, if no success was recorded,
 * tells the page's form controller that the edit request was cancelled. Both kind branches do the
 * same work.
 */
package app.pdf.render;

import android.content.DialogInterface;

import forms.controller.FormFieldController;
import app.task.TaskKey;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;
    public final PdfPageView pageView;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean handled;
    public final AtomicBoolean saved;
    public final TaskKey listener;
    public DismissCallback(PdfPageView pageView, AtomicBoolean cancelled, AtomicBoolean handled, AtomicBoolean saved, TaskKey listener, int kind) {
        this.kind = kind;
        this.pageView = pageView;
        this.cancelled = cancelled;
        this.handled = handled;
        this.saved = saved;
        this.listener = listener;
    }

    @Override public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                PdfPageView pageView = this.pageView;
                // Cleared on every dismiss, whatever the outcome, so the shared flag no longer
                // reports the dialog as open.
                cancelled.set(false);
                // The cancel is sent only while handled is false, and only by whoever first flips
                // saved from false to true, so repeat dismissals report at most once.
                if (!handled.get() && saved.compareAndSet(false, true))
                    pageView.formController.onEditorCancelled(listener);
                break;
            }
            default: {
                PdfPageView pageView = this.pageView;
                cancelled.set(false);
                if (!handled.get() && saved.compareAndSet(false, true)) {
                    FormFieldController controller = pageView.formController;
                    controller.onEditorCancelled(listener);
                }
            }
        }
    }
}
