/*
 * Draws one rectangle of a page into the given bitmap once, through the owner's engine core, on a
 * background thread. It returns boxed 1 or 2 when drawTilePatch reports that status. It returns 0
 * for any other status, a null bitmap, a handle for which isEnabled is true, or a caught
 * RuntimeException.
 */
package app.pdf.render;

import android.graphics.Bitmap;

import app.async.AsyncRenderTask;

public final class BitmapRenderTask extends AsyncRenderTask {
  public final PdfPageView owner;
  public final Bitmap bitmap;
  public final int pageIndex;
  public final int x;
  public final int y;
  public final int width;
  public final int height;

  public BitmapRenderTask(PdfPageView owner, AnnotationSession engine, Bitmap bitmap, int pageIndex, int x, int y, int width, int height, int totalWidth, int totalHeight) {
    super(engine);
    this.owner = owner;
    this.bitmap = bitmap;
    this.pageIndex = pageIndex;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public final Object doInBackground(NativeDocumentHandle tid, Object[] params) {
    int result = 0;
    Integer failure = 0;
    if (bitmap != null) {
      try {
        AnnotationEditor session = (AnnotationEditor) owner.pdfEngine;
        // When isEnabled(tid) is true the draw is skipped and result stays 0.
        if (!AnnotationEditor.isEnabled(tid)) {
          int status = session.pdfCore.drawTilePatch(pageIndex, bitmap, x, y, width, height, session.renderFlags);
          if (status == 1) {
            result = 1;
          } else if (status == 2) {
            result = 2;
          }
        }
        return result;
      } catch (RuntimeException e) {
        return failure;
      }
    }
    return failure;
  }
}
