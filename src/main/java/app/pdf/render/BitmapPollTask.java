/*
 * Redraws one rectangle of a page into a bitmap for as long as the document's tile serial keeps
 * moving, working on a background thread. Each round asks the engine core for the serial after the
 * last one seen. A changed serial triggers drawTilePatch into the destination rectangle, and a
 * status of 1 makes that serial the new baseline. Polling ends at the round or time limit, on any
 * other draw result, or when the handle is recycled. The boxed result is 0, 1 or 2.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.async.AsyncRenderTask;

public final class BitmapPollTask extends AsyncRenderTask {
  public final PdfPageView owner;
  public final Bitmap bitmap;
  public final long lastPosition;
  public final int pageIndex;
  public final int dstX;
  public final int dstY;
  public final int dstWidth;
  public final int dstHeight;

  public BitmapPollTask(PdfPageView owner, AnnotationSession engine, Bitmap bitmap, long lastPosition, int pageIndex, int dstX, int dstY, int dstWidth, int dstHeight, int totalWidth, int totalHeight) {
    super(engine);
    this.owner = owner;
    this.bitmap = bitmap;
    this.lastPosition = lastPosition;
    this.pageIndex = pageIndex;
    this.dstX = dstX;
    this.dstY = dstY;
    this.dstWidth = dstWidth;
    this.dstHeight = dstHeight;
  }

  @Override
  public final Object doInBackground(NativeDocumentHandle tid, Object[] input) {
    // Boxed 0 is returned for a null bitmap, a recycled handle or a caught RuntimeException.
    Integer failure = 0;
    if (bitmap != null) {
      long pos = lastPosition;
      // The deadline uses uptimeMillis, which is monotonic, so wall-clock changes cannot stretch
      // or cut the one-second budget.
      long deadline = SystemClock.uptimeMillis() + 1000L;
      int i = 0;
      int result = 0;
      try {
        // Re-render while the document reports changes, for at most 64 rounds or one second.
        for (; i < 64 && SystemClock.uptimeMillis() < deadline; i++) {
          // Checked every round, so a recycled handle stops the work before the engine is touched
          // again.
          if (tid != null && tid.recycled) return failure;
          // The engine is read from the owner each round, not from the engine passed to the
          // constructor.
          AnnotationEditor session = (AnnotationEditor) owner.pdfEngine;
          long p;
          // A closed engine is not polled: the position never changes, so the loop only runs out its rounds
          // or deadline.
          if (session.closed) {
            p = pos;
          } else {
            p = session.pdfCore.waitTileSerial(pos);
          }
          // An equal serial means nothing new, and the round passes without drawing.
          if (p != pos) {
            if (tid != null && tid.recycled) return failure;
            AnnotationEditor renderSession = (AnnotationEditor) owner.pdfEngine;
            // When isEnabled(tid) is true nothing is drawn and the result becomes 0, which ends
            // the loop.
            if (bitmap != null && !AnnotationEditor.isEnabled(tid)) {
              int status = renderSession.pdfCore.drawTilePatch(pageIndex, bitmap, dstX, dstY, dstWidth, dstHeight, renderSession.renderFlags);
              // Status 1 maps to 1, 2 to 2 and anything else to 0. For example, status 2 breaks
              // out with pos not advanced and returns 2.
              if (status == 1) {
                result = 1;
              } else if (status == 2) {
                result = 2;
              } else {
                result = 0;
              }
            } else {
              result = 0;
            }
            if (result != 1) break;
            pos = p;
          }
        }
        // Returns the last draw result, or 0 if the serial never changed within the limits.
        return result;
      } catch (RuntimeException e) {
      }
    }
    return failure;
  }
}
