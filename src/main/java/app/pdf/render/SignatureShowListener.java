/*
 * When the dialog is shown, installs a new click handler on its positive button, built from this
 * listener and the value 6. The fields keep the page view, dialog, sketch view and target
 * rectangle for that handler to read.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;

public final class SignatureShowListener implements DialogInterface.OnShowListener {
    public final SketchView canvas;
    public final AlertDialog dialog;
    public final RectF bounds;
    public final PdfPageView pageView;

    public SignatureShowListener(PdfPageView pdfPageView, AlertDialog alertDialog, SketchView sketchView, RectF rectF) {
        this.pageView = pdfPageView;
        this.dialog = alertDialog;
        this.canvas = sketchView;
        this.bounds = rectF;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. The button exists only once the dialog is shown,
        // so it is wired here.
        this.dialog.getButton(-1).setOnClickListener(new com.google.android.material.datepicker.n_2(this, 6));
    }
}
