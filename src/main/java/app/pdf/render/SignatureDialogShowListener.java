/*
 * Once a confirmation dialog is shown, replaces its positive button's handling with a
 * DialogClickListener carrying the page view, dialog, request key and three shared flags. The
 * button exists only after show, and a handler set on the button view stops OK from closing the
 * dialog on its own.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.task.TaskKey;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SignatureDialogShowListener implements DialogInterface.OnShowListener {
    public final PdfPageView pageView;
    public final AlertDialog dialog;
    public final TaskKey callback;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean pending;
    public final AtomicBoolean handled;
    public SignatureDialogShowListener(PdfPageView pageView, AlertDialog dialog, TaskKey callback, AtomicBoolean cancelled, AtomicBoolean pending, AtomicBoolean handled) {
        this.pageView = pageView;
        this.dialog = dialog;
        this.callback = callback;
        this.cancelled = cancelled;
        this.pending = pending;
        this.handled = handled;
    }

    @Override public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        dialog.getButton(-1).setOnClickListener(new DialogClickListener(pageView, dialog, callback, cancelled, pending, handled));
    }
}
