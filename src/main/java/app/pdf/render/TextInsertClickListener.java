/*
 * On dialog confirm, turns the typed text into a free-text annotation or a stamp on the owner's
 * page, sized by createCommentBox from the request's bounds and font size. The text path adds the
 * annotation through the engine core, then keeps an AnnotationRecord in the session store under
 * the page and annotation index before building the reference. The stamp path hands everything to
 * addStamp. A null result shows a toast and stops; otherwise the owner takes the result, and text
 * inserts also switch the owner back to view mode.
 */
package app.pdf.render;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.PdfAnnotationManager;
import app.history.AnnotationRecord;
import com.synedor.documentreader.wordoffice.R;
import annotation.AnnotationDomain;
import history.AnnotationStore;

/** Confirms the typed text, filters empty boxes, and records the changed annotation. */
public final class TextInsertClickListener implements DialogInterface.OnClickListener {
  public final TextInsertRequest request;
  public final EditText input;

  public TextInsertClickListener(TextInsertRequest request, EditText input) {
    this.request = request;
    this.input = input;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String text = input.getText().toString();
    RectF bounds = request.bounds;
    float fontSize = request.size;
    PdfPageView owner = request.view;
    PointF pageSizePt = owner.pageSizeInPoints();
    AnnotationSession engine = owner.pdfEngine;
    // The box is derived from the requested bounds, font size, text and page size in points.
    RectF previewBounds = AnnotationUtils.createCommentBox(bounds, fontSize, text, pageSizePt);
    boolean textInsert = request.textAnnotation;
    PageLayout annot;
    if (textInsert) {
      int pageIndex = owner.pageIndex;
      float[] colorFloats = PdfPageView.colorToFloats(owner.editTextColor);
      AnnotationEditor session = (AnnotationEditor) engine;
      annot = null;
      // Blank or whitespace-only text, or a missing box, leaves annot null and ends in the failure
      // toast.
      if (previewBounds != null && text != null && !text.trim().isEmpty()) {
        RectF pageRect = AnnotationEditor.normalize(previewBounds);
        // A box narrower or shorter than 4 units after normalizing is rejected.
        if (!(pageRect.width() < 4.0f) && !(pageRect.height() < 4.0f)) {
          // Font size falls back to 28 and is otherwise clamped to 8..96.
          float textSize = fontSize <= 0.0f ? 28.0f : Math.max(8.0f, Math.min(96.0f, fontSize));
          int color = AnnotationEditor.toArgbColor(colorFloats);
          String annotationId = session.pdfCore.addEditText(pageIndex, pageRect, text, textSize, color);
          // A null id means the core added nothing, so annot stays null.
          if (annotationId != null) {
            // The string id is mapped to an integer index, which together with the page keys the
            // stored record.
            int annotationIndex = ((PdfAnnotationManager) session.services.manager).getAnnotationId(annotationId);
            AnnotationStore store = session.annotationStore;
            RectF storedBounds = store.boundsOf(pageIndex, annotationIndex);
            // The record keeps the stored bounds, text, clamped size and ARGB color.
            AnnotationRecord record = new AnnotationRecord(5, pageIndex, null, storedBounds, null, null, text, null, null, textSize, color, null, null, null);
            store.putRecord(pageIndex, annotationIndex, record);
            annot = session.buildAnnotRef(pageIndex, annotationId, 2, 2, AnnotationDomain.NONE);
          }
        }
      }
    } else {
      int pageIndex = owner.pageIndex;
      int stamp = request.style;
      float[] colorFloats = PdfPageView.colorToFloats(owner.editTextColor);
      float size = request.size;
      // The stamp gets the request's style, the same text and box, and the owner's text color; it
      // may return null.
      annot = ((AnnotationEditor) engine).addStamp(pageIndex, stamp, text, colorFloats, size, previewBounds);
    }
    if (annot == null) {
      Toast.makeText(owner.context, R.string.chrome_text_save_failed, Toast.LENGTH_SHORT).show();
      return;
    }
    owner.applySelectionResult(annot);
    if (textInsert) {
      owner.switchToViewMode();
    }
  }
}
