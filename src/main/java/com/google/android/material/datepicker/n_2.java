package com.google.android.material.datepicker;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import app.pages.PageThumbnailAdapter;
import app.pages.PagesListener;
import app.pdf.render.AnnotationEditor;
import annotation.AnnotationDomain;
import app.pdf.render.CertificateSigningTask;
import app.pdf.render.InputDialogShowListener;
import app.pdf.render.PageLayout;
import app.pdf.render.PdfPageView;
import app.pdf.render.SignatureResultCallback;
import app.pdf.render.SignatureShowListener;
import app.pdf.render.SignatureStore;
import app.pdf.render.SketchView;
import colorpicker.ColorPickerDialog;
import com.synedor.documentreader.wordoffice.PremiumActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

/**
 * Shared click listener: {@code a} selects the caller's handler and {@code b} is the object that
 * caller passed (the premium screen, the page grid, a signature dialog's holder, a signature pad,
 * the colour picker or the image-to-PDF screen).
 */
public final class n_2 implements View.OnClickListener {
    public final int a;
    public final Object b;

    public n_2(Object target, int kind) {
        this.b = target;
        this.a = kind;
    }

    @Override
    public void onClick(View v) {
        switch (a) {
            case 2:
                // The wrapper around the yearly plan card picks the yearly plan.
                ((PremiumActivity) b).yearlyCard.performClick();
                return;
            case 5: {
                // The add tile after the last thumbnail inserts a page at the end.
                PageThumbnailAdapter adapter = (PageThumbnailAdapter) b;
                PagesListener listener = adapter.host == null ? null : adapter.host.sheet.listener;
                if (listener != null) {
                    listener.onPageInserted(adapter.pages.size());
                }
                return;
            }
            case 6:
                placeDrawnSignature((SignatureShowListener) b);
                return;
            case 7: {
                // The pad's "clear" action drops every stroke.
                SketchView pad = (SketchView) b;
                pad.paths.clear();
                pad.currentPath = null;
                pad.invalidate();
                return;
            }
            case 8:
                signWithCertificate((InputDialogShowListener) b);
                return;
            case 12:
                // The wheel and slider already applied the colour, so tapping the swatch closes
                // the picker like its buttons do.
                ((ColorPickerDialog) b).dismiss();
                return;
            case 13:
                toggleAddMenu((ImageToPDFActivity) b);
                return;
            default:
        }
    }

    /**
     * The drawn signature is added as a SIGN annotation in the chosen rect and kept for reuse. An
     * empty pad leaves the dialog open.
     */
    private static void placeDrawnSignature(SignatureShowListener holder) {
        SketchView canvas = holder.canvas;
        if (canvas.paths.isEmpty()) {
            return;
        }
        PdfPageView pageView = holder.pageView;
        Point target = SignatureStore.computeTargetSize(holder.bounds);
        Bitmap signature = canvas.renderBitmap(target.x, target.y);
        pageView.annotationSession.saveSignature(signature);
        PageLayout added = ((AnnotationEditor) pageView.pdfEngine).addBitmapAnnot(pageView.pageIndex,
                holder.bounds, signature, AnnotationDomain.SIGN);
        holder.dialog.dismiss();
        if (added == null) {
            Toast.makeText(pageView.context, R.string.chrome_signature_saved_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        pageView.applySelectionResult(added);
        pageView.switchToViewMode();
    }

    /**
     * Signs the field with the chosen certificate on the form task runner; the dialog stays busy
     * until SignatureResultCallback hears back. A drawing, when there is one, becomes the visible
     * signature.
     */
    private void signWithCertificate(InputDialogShowListener holder) {
        PdfPageView pageView = holder.pageView;
        SketchView sketch = holder.sketchView;
        Bitmap drawing = null;
        if (sketch != null && !sketch.paths.isEmpty()) {
            drawing = sketch.renderBitmap(sketch.getWidth(), sketch.getHeight());
        }
        pageView.setDialogBusy(holder.dialog, holder.statusView, true);
        CertificateSigningTask task = new CertificateSigningTask(this, holder.taskKey, holder.uri,
                holder.nameInput.getText().toString().toCharArray(), drawing,
                holder.reasonInput.getText().toString(), holder.locationInput.getText().toString());
        SignatureResultCallback callback = new SignatureResultCallback(this, holder.dialog, holder.active,
                holder.statusView, holder.handled, holder.finished);
        if (pageView.formActionDispatcher == null
                || !pageView.formActionDispatcher.submit(holder.taskKey, task, callback)) {
            pageView.setDialogBusy(holder.dialog, holder.statusView, false);
        }
    }

    /** The add button opens or closes its two small buttons (files and camera). */
    private static void toggleAddMenu(ImageToPDFActivity activity) {
        boolean open = activity.addFilesFab.getVisibility() == View.VISIBLE;
        for (View fab : new View[]{activity.addFilesFab, activity.addCameraFab}) {
            if (open) {
                fab.setVisibility(View.GONE);
                fab.setTranslationY(fab.getHeight());
                fab.setAlpha(0.0f);
            } else {
                fab.setVisibility(View.VISIBLE);
                fab.animate().translationY(0.0f).alpha(1.0f).start();
            }
        }
    }
}
