/*
 * Handles the outcome of a signing task started from the signing input dialog. A successful result
 * holding a FormField is applied once. The dialog closes, the activity is marked unsaved, the form
 * controller finishes the request, and the page either refreshes its fields or redraws its
 * overlay. A failed or empty result leaves the dialog open and takes it out of its busy state.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.widget.TextView;

import app.task.ResultCallback;
import app.task.TaskKey;
import app.task.TaskResult;
import app.forms.FormField;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SignatureResultCallback implements ResultCallback {
    public final com.google.android.material.datepicker.n_2 binding;
    public final AlertDialog dialog;
    public final AtomicBoolean cancelled;
    public final TextView statusView;
    public final AtomicBoolean handled;
    public final AtomicBoolean saved;
    public SignatureResultCallback(com.google.android.material.datepicker.n_2 binding, AlertDialog dialog, AtomicBoolean cancelled, TextView statusView, AtomicBoolean handled, AtomicBoolean saved) {
        this.binding = binding;
        this.dialog = dialog;
        this.cancelled = cancelled;
        this.statusView = statusView;
        this.handled = handled;
        this.saved = saved;
    }

    @Override public final void onResult(TaskResult result) {
        // The page view is reached through the InputDialogShowListener held in binding.b.
        PdfPageView pageView = ((InputDialogShowListener) binding.b).pageView;
        // An unsuccessful result is treated as no value, so failure and a missing field both take
        // the else branch.
        FormField value = (FormField) (result.success ? result.value : null);
        AlertDialog dialog = this.dialog;
        AtomicBoolean cancelled = this.cancelled;
        if (value != null) {
            // compareAndSet lets only the first successful result apply the signature; later ones
            // are ignored.
            if (handled.compareAndSet(false, true)) {
                saved.set(true);
                // The dialog is dismissed only if it is still alive and not cancelled.
                if (pageView.isDialogAlive(dialog, cancelled))
                    dialog.dismiss();
                // Signing reloaded the document and cleared the form history, so the history
                // sizes can't show the change: the form session's unsaved flag keeps it, and
                // leaving Forms offers to save the signed document.
                if (pageView.context instanceof com.briteto.pdf.viewer.DocumentActivity) {
                    ((com.briteto.pdf.viewer.DocumentActivity) pageView.context).unsavedFlag.value = true;
                }
                TaskKey callback = result.key;
                boolean result1 = pageView.formController.finishRequest(callback, true, true, value);
                // If a render is pending or the request belongs to another page, the overlay is
                // redrawn only when finishRequest returns true. For example, a request for page 3
                // while the view shows page 4 skips the field refresh.
                if (pageView.renderPending || callback.width != pageView.pageIndex) {
                    if (result1) {
                        pageView.invalidateOverlay();
                    }
                } else {
                    pageView.refreshFormFields();
                }
            }
        } else if (pageView.isDialogAlive(dialog, cancelled)) {
            pageView.setDialogBusy(dialog, statusView, false);
        }
    }
}
