/*
 * Saves a picture from a Uri onto a PDF page as an image annotation, either by inserting a new one
 * or by swapping the bitmap of an existing one, and returns a PageLayout for it. run reads the
 * image size and a scaled bitmap through the view's SignatureStore and writes through the
 * AnnotationEditor behind the view's engine. It also stores an AnnotationRecord holding a bitmap
 * copy and caches the bitmap by annotation id. When nothing was saved it throws
 * IllegalStateException instead of returning null.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.briteto.pdf.PdfCore;

import java.io.IOException;

import history.AnnotationStore;
import app.analytics.PdfAnnotationManager;
import app.editor.ThrowingTask;
import app.history.AnnotationRecord;
import app.pdf.model.PdfAnnot;
import app.support2.MultiRoleHandler;
import annotation.AnnotationDomain;

public final class ImageSaveTask implements ThrowingTask {
    /**
     * For a new image only the centre of this rect is used, as the point to place the image
     * around; for a replacement the rect is used as given.
     */
    public final RectF bounds;
    /**
     * Zero asks for a new image. Any other value is the id of the image annotation to replace,
     * since run passes it to findAnnotInfo and getRecord.
     */
    public final int mode;
    public final int page;
    public final PdfPageView owner;
    public final Uri uri;

    public ImageSaveTask(PdfPageView pdfPageView, RectF rectF, int i, Uri uri, int i2) {
        this.owner = pdfPageView;
        this.bounds = rectF;
        this.mode = i;
        this.uri = uri;
        this.page = i2;
    }

    @Override // app.editor.ThrowingTask
    public final Object run() throws IOException {
        RectF rectF;
        PdfPageView pdfPageView = this.owner;
        AnnotationSession annotationSession = pdfPageView.pdfEngine;
        SignatureStore signatureStore = pdfPageView.annotationSession;
        RectF rectF2 = this.bounds;
        int i = this.mode;
        Uri uri = this.uri;
        // Mode 0 inserts a new image sized to fit the page; any other mode replaces the image annotation with that id
        if (i == 0) {
            Point readImageSize = signatureStore.readImageSize(uri);
            int imageWidth = readImageSize.x;
            int imageHeight = readImageSize.y;
            android.graphics.PointF pageSizeInPoints = pdfPageView.pageSizeInPoints();
            float f = 1.3333334f;
            // A missing or non-positive size falls back to a 4:3 ratio; the next check also
            // rejects a NaN or infinite ratio.
            float ratio = (imageWidth <= 0 || imageHeight <= 0) ? 1.3333334f : (float) imageWidth / imageHeight;
            if (ratio > 0.0f && !Float.isNaN(ratio) && !Float.isInfinite(ratio)) {
                f = ratio;
            }
            // The width is capped at 58% of the page and the height at 42%, each with a floor of
            // 96 points. The first guess is 46% of the page width (at least 220), shrunk to fit
            // the height cap. For example, a 612x792 page with an 800x600 image gives caps of
            // 354.96 x 332.64 and a first guess of 281.52 x 211.14.
            float max = Math.max(96.0f, pageSizeInPoints.x * 0.58f);
            float max2 = Math.max(96.0f, pageSizeInPoints.y * 0.42f);
            float min = Math.min(max, Math.max(220.0f, pageSizeInPoints.x * 0.46f));
            float f3 = min / f;
            if (f3 > max2) {
                min = max2 * f;
                f3 = max2;
            }
            // The minimums are 28% of the page width (at least 150) and 18% of its height (at
            // least 110), both clipped to the caps. A result that is too narrow is widened to the
            // minimum width when its height still fits. In the example, 281.52 already exceeds
            // 171.36, so nothing changes.
            float min2 = Math.min(max, Math.max(150.0f, pageSizeInPoints.x * 0.28f));
            float min3 = Math.min(max2, Math.max(110.0f, pageSizeInPoints.y * 0.18f));
            if (min < min2 && min2 / f <= max2) {
                min = min2;
                f3 = min2 / f;
            }
            // A result that is too short is raised to the minimum height unless that would pass
            // the width cap; otherwise the current width is kept. A 300x1200 image on the same
            // page ends at 83.16 x 332.64, because widening it to 171.36 would need a height of
            // 685.44.
            if (f3 >= min3 || f * min3 > max) {
                max = min;
            } else {
                max = f * min3;
                f3 = min3;
            }
            // The final size is also clipped to the page size before centring on the given point,
            // and centeredRect receives the page size as well.
            rectF = AnnotationUtils.centeredRect(new android.graphics.PointF(rectF2.centerX(), rectF2.centerY()), Math.min(max, pageSizeInPoints.x), Math.min(f3, pageSizeInPoints.y), pageSizeInPoints);
        } else {
            rectF = rectF2;
        }
        // The bitmap is loaded scaled to the chosen rect; a null or recycled result skips both
        // save paths and ends in the exception.
        Bitmap loadScaled = signatureStore.loadScaled(uri, rectF);
        PageLayout annotRef = null;
        if (i == 0) {
            AnnotationEditor annotationEditor = (AnnotationEditor) annotationSession;
            annotationEditor.getClass();
            if (loadScaled != null && !loadScaled.isRecycled()) {
                RectF normalize = AnnotationEditor.normalize(rectF);
                // A rect narrower or shorter than 4 points after normalising is not inserted.
                if (!(normalize.width() < 4.0f) && !(normalize.height() < 4.0f)) {
                    PdfCore nativePdfCore = annotationEditor.pdfCore;
                    int i3 = this.page;
                    // A null name from the core means the insert failed, so no annotation
                    // reference is built.
                    String n = nativePdfCore.addEditImage(i3, normalize, loadScaled);
                    if (n != null) {
                        int annotationId = ((PdfAnnotationManager) annotationEditor.services.manager).getAnnotationId(n);
                        annotationEditor.thumbCache.cacheBitmap(loadScaled, annotationId);
                        AnnotationStore annotationStore = annotationEditor.annotationStore;
                        RectF rectOf = annotationStore.boundsOf(i3, annotationId);
                        Bitmap copyBitmap = AnnotationRecord.copyBitmap(loadScaled);
                        // The record keeps the result of copyBitmap rather than the cached
                        // loadScaled; when copying fails, a null record is stored under the id.
                        AnnotationRecord annotationRecord = copyBitmap == null ? null : new AnnotationRecord(6, i3, null, rectOf, null, null, null, null, null, 0.0f, 0, null, copyBitmap, null);
                        annotationStore.putRecord(i3, annotationId, annotationRecord);
                        annotRef = annotationEditor.buildAnnotRef(i3, n, 3, 13, AnnotationDomain.NONE);
                    }
                }
            }
        } else {
            AnnotationEditor annotationEditor2 = (AnnotationEditor) annotationSession;
            annotationEditor2.getClass();
            if (i != 0 && loadScaled != null && !loadScaled.isRecycled()) {
                int i4 = this.page;
                PdfAnnot findAnnotInfo = annotationEditor2.findAnnotInfo(i4, i);
                if (findAnnotInfo != null) {
                    String str = findAnnotInfo.name;
                    // Only an annotation with role 3 is replaced; any other role falls through to
                    // the exception.
                    if (findAnnotInfo.role == 3) {
                        AnnotationStore annotationStore2 = annotationEditor2.annotationStore;
                        AnnotationRecord findRecord = annotationStore2.getRecord(i);
                        // With no stored record of the old picture, a record is built from the
                        // cached thumbnail so that updateAppearance receives the previous image.
                        // The cached bitmap is recycled after it is copied.
                        if (findRecord == null) {
                            MultiRoleHandler multiRoleHandler = annotationEditor2.thumbCache;
                            Bitmap cachedBitmap = multiRoleHandler.getBitmap(i);
                            if (cachedBitmap != null) {
                                RectF rectF3 = findAnnotInfo.bounds;
                                Bitmap copyBitmap2 = AnnotationRecord.copyBitmap(cachedBitmap);
                                if (copyBitmap2 == null) {
                                    findRecord = null;
                                } else {
                                    findRecord = new AnnotationRecord(6, i4, null, rectF3, null, null, null, null, null, 0.0f, 0, null, copyBitmap2, null);
                                }
                                AnnotationEditor.recycleBitmap(cachedBitmap);
                            }
                        }
                        // The cache and the appearance are updated only when the core reports that
                        // the bitmap was replaced.
                        if (annotationEditor2.pdfCore.replaceStampBitmap(i4, str, loadScaled, null)) {
                            annotationEditor2.thumbCache.cacheBitmap(loadScaled, i);
                            annotationEditor2.updateAppearance(i4, i, findRecord, loadScaled, null, "an image replace with no record of the picture that was there");
                            annotRef = annotationEditor2.buildAnnotRef(i4, str, 3, 13, AnnotationDomain.NONE);
                        }
                    }
                }
            }
        }
        if (annotRef != null) {
            return annotRef;
        }
        throw new IllegalStateException("Could not save image");
    }
}
