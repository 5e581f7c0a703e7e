/*
 * Carries the state of a signing input dialog, including its text fields, sketch view, form field,
 * status line, request key, file Uri and three shared flags. Once the dialog is shown, it installs
 * the positive button's click handler and passes itself to that handler.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import app.forms.FormField;
import app.task.TaskKey;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    public final PdfPageView pageView;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText reasonInput;
    public final EditText locationInput;
    public final SketchView sketchView;
    public final FormField formField;
    public final TextView statusView;
    public final TaskKey taskKey;
    public final Uri uri;
    public final AtomicBoolean active;
    public final AtomicBoolean handled;
    public final AtomicBoolean finished;
    public InputDialogShowListener(PdfPageView pageView, AlertDialog dialog, EditText nameInput, EditText reasonInput, EditText locationInput, SketchView sketchView, FormField formField, TextView statusView, TaskKey taskKey, Uri uri, AtomicBoolean active, AtomicBoolean handled, AtomicBoolean finished) {
        this.pageView = pageView;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.reasonInput = reasonInput;
        this.locationInput = locationInput;
        this.sketchView = sketchView;
        this.formField = formField;
        this.statusView = statusView;
        this.taskKey = taskKey;
        this.uri = uri;
        this.active = active;
        this.handled = handled;
        this.finished = finished;
    }

    @Override public void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = dialog;
        // getButton(-1) is the positive button and returns null before show, so it is wired here.
        // A listener set on the button view replaces the dialog's own handling, so OK no longer
        // closes the dialog by itself.
        alertDialog.getButton(-1).setOnClickListener(new com.google.android.material.datepicker.n_2(this, 8));
    }
}
