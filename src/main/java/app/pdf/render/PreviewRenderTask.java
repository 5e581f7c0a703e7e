/*
 * Runs the base preview stage for one page of a PdfPageView, passes the wrapped PageRenderTask to
 * BaseTask, and reads the stage's result as a Boolean. onPreExecute resets the page to its
 * background color with no image and a loading indicator. onPostExecute releases the view's task
 * slot, drops results for a page or render serial that has since changed, installs the preview
 * bitmap only on TRUE, and then hands the stored request values to startPlainRender. The view's
 * pageIndex, renderSerial and pageRenderTask are the shared state that decide whether a result
 * still applies.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;

import app.task2.BaseTask;
import android.graphics.Color;

/**
 * Shows a quick base preview of a page and then starts the full render.
 */
public final class PreviewRenderTask extends BaseTask {

    public final PdfPageView view;
    public final int pageIndex;
    /**
     * Compared with view.renderSerial on completion; a mismatch means a newer render request has
     * replaced this one.
     */
    public final long requestToken;
    public final Bitmap pageBitmap;
    public final int pixelWidth;
    public final int pixelHeight;
    public final int scale;
    public final long startMillis;
    public final Bitmap thumbnail;
    public final boolean highQuality;
    public final boolean zoomed;
    public final long sequence;

    public PreviewRenderTask(PdfPageView view, PageRenderTask plainTask, int pageIndex, long requestToken,
                      Bitmap pageBitmap, int pixelWidth, int pixelHeight, int scale, long startMillis,
                      Bitmap thumbnail, boolean highQuality, boolean zoomed, long sequence) {
        super(plainTask);
        this.view = view;
        this.pageIndex = pageIndex;
        this.requestToken = requestToken;
        this.pageBitmap = pageBitmap;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.scale = scale;
        this.startMillis = startMillis;
        this.thumbnail = thumbnail;
        this.highQuality = highQuality;
        this.zoomed = zoomed;
        this.sequence = sequence;
    }

    @Override
    public final void onCancelled(Object result) {
        // Clears the slot only while this task still owns it, so a newer task stored there is left
        // alone; a redraw is scheduled either way.
        if (view.pageRenderTask == this) {
            view.pageRenderTask = null;
        }
        view.scheduleRedraw();
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        Boolean done = (Boolean) resultObj;
        if (view.pageRenderTask == this) {
            view.pageRenderTask = null;
        }
        // For a stale result neither the preview nor the full render is started.
        if (pageIndex != view.pageIndex || requestToken != view.renderSerial) {
            return;
        }
        // Only an exact TRUE counts as shown; null or FALSE skips the preview step.
        boolean previewShown = Boolean.TRUE.equals(done);
        if (previewShown) {
            ProgressBar progress = view.loadingProgress;
            if (progress != null) {
                view.removeView(progress);
                view.loadingProgress = null;
            }
            view.removeErrorView();
            view.reloadPaused = true;
            // The bitmap is handed over with its pixel size, and the background turns transparent
            // so the image alone shows.
            PdfPageView.onPageBitmapReady(view, pageBitmap, pixelWidth, pixelHeight);
            view.setBackgroundColor(Color.TRANSPARENT);
            Log.d("EzPdf", "basePreview page=" + pageIndex + " scale=" + scale
                    + " px=" + pixelWidth + "x" + pixelHeight
                    + " ms=" + (SystemClock.elapsedRealtime() - startMillis));
        }
        // Continue with the full render whatever the preview did
        view.startPlainRender(thumbnail, highQuality, zoomed, pageIndex, requestToken, sequence, !previewShown);
    }

    @Override
    public final void onPreExecute() {
        // Until the preview arrives, the page shows its background color, an empty image and a
        // loading indicator.
        view.setBackgroundColor(view.backgroundColor());
        view.pageImageView.setImageBitmap(null);
        view.pageImageView.invalidate();
        PdfPageView.showLoadingIndicator(view);
    }
}
