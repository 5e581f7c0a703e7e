/*
 * Links a seek bar to the font size of a text annotation. While the user drags, it writes the size
 * into a shared one-element array, updates the label and recomputes a preview box, which the page
 * view draws as the selected rectangle. When dragging stops, it re-adds the annotation through
 * addStamp with the new size and box, then applies the result or shows a failure toast. The
 * one-element arrays carry values from the drag callback to the stop callback and back to the
 * object that created them.
 */
package app.pdf.render;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import app.pdf.model.PdfAnnot;

public final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int baseSize;
    public final RectF bounds;
    public final RectF[] boundsHolder;
    public final TextView label;
    public final PdfPageView pageView;
    public final int page;
    public final int[] valueHolder;
    public final String unit;

    public TextSizeSeekListener(PdfPageView pdfPageView, int[] iArr, int i, TextView textView, RectF[] rectFArr, RectF rectF, String str, int i2) {
        this.pageView = pdfPageView;
        this.valueHolder = iArr;
        this.baseSize = i;
        this.label = textView;
        this.boundsHolder = rectFArr;
        this.bounds = rectF;
        this.unit = str;
        this.page = i2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The progress is offset by baseSize: progress 4 with a base of 8 gives size 12.
        this.valueHolder[0] = i + this.baseSize;
        this.label.setText(this.pageView.context.getString(R.string.chrome_text_size_value, Integer.valueOf(this.valueHolder[0])));
        RectF rectF = this.bounds;
        // createCommentBox may return null. The selection then falls back to a copy of the
        // original bounds. Copies keep the page view's rectangle separate from the holder and from
        // bounds.
        this.boundsHolder[0] = AnnotationUtils.createCommentBox(rectF, this.valueHolder[0], this.unit, this.pageView.pageSizeInPoints());
        this.pageView.selectedAnnotationRect = this.boundsHolder[0] != null ? new RectF(this.boundsHolder[0]) : new RectF(rectF);
        this.pageView.invalidateView();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PageLayout pageLayout;
        PdfPageView pdfPageView = this.pageView;
        AnnotationEditor annotationEditor = (AnnotationEditor) pdfPageView.pdfEngine;
        int i = pdfPageView.pageIndex;
        // The values are read from the arrays, so they come from the last onProgressChanged. If
        // that never ran, they are whatever the creator stored.
        float f = this.valueHolder[0];
        RectF rectF = this.boundsHolder[0];
        PdfAnnot findAnnotInfo = annotationEditor.findAnnotInfo(i, this.page);
        // Only an annotation with role 2 and non-empty contents is rebuilt. Otherwise pageLayout
        // stays null and the failure toast is shown.
        if (findAnnotInfo != null && findAnnotInfo.role == 2 && !findAnnotInfo.contents.isEmpty()) {
            // A null preview box falls back to the annotation's current bounds.
            pageLayout = annotationEditor.addStamp(i, this.page, findAnnotInfo.contents, null, f, rectF != null ? rectF : findAnnotInfo.bounds);
        } else {
            pageLayout = null;
        }
        if (pageLayout != null) {
            this.pageView.applySelectionResult(pageLayout);
        } else {
            Toast.makeText(this.pageView.context, R.string.chrome_text_size_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
