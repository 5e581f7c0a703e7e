// Stand-in for the native Word engine libvdengine behind com.sysafen.ezteditor.core.engine.VdNative,
// which cannot be had: under Robolectric this shadow gives its natives Java bodies. The engine's own
// documents cannot be opened or made (handle 0, with lastError saying why), so callers take their
// failure paths; the PDF reads (open, page count, page size, render, scanned-page probe) are done by Apache PDFBox.
// Natives not listed keep Robolectric's default answer (0, false or null). Register it with the
// package instrumented: shadows=nativestub.vdengine.ShadowVdNative and
// instrumentedPackages=com.sysafen.ezteditor.core.engine (robolectric.properties).
package nativestub.vdengine;

import android.graphics.Bitmap;

import com.sysafen.ezteditor.core.engine.PdfProgressListener;

import nativestub.ezpdf.EzPdfNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Java bodies for VdNative: no Word engine; PDF pages through PDFBox. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdNative", isInAndroidSdk = false)
public class ShadowVdNative {
    private static final String NO_ENGINE = "The document engine (vdengine) is not available";
    private static final ThreadLocal<String> LAST_ERROR = ThreadLocal.withInitial(() -> "");

    /** The message of the last failed call on this thread, "" when there is none. */
    @Implementation
    protected static String lastError() {
        return LAST_ERROR.get();
    }

    private static long fail() {
        LAST_ERROR.set(NO_ENGINE);
        return 0;
    }

    @Implementation
    protected static long open(byte[] data, String name) {
        return fail();
    }

    @Implementation
    protected static long create() {
        return fail();
    }

    @Implementation
    protected static long createDemo() {
        return fail();
    }

    /** No engine, so no font is known. */
    @Implementation
    protected static String[] systemFontDescriptors() {
        return new String[0];
    }

    @Implementation
    protected static String[] systemFontFamilies() {
        return new String[0];
    }

    @Implementation
    protected static long pdfOpen(byte[] data) {
        long handle = EzPdfNative.open(data, null);
        if (handle == 0) LAST_ERROR.set("Not a readable PDF");
        return handle;
    }

    @Implementation
    protected static void pdfClose(long pdf) {
        EzPdfNative.close(pdf);
    }

    @Implementation
    protected static int pdfPageCount(long pdf) {
        return EzPdfNative.pageCount(pdf);
    }

    /** [width, height] of the page in points. */
    @Implementation
    protected static float[] pdfPageSize(long pdf, int pageIndex) {
        return new float[] {EzPdfNative.pageWidth(pdf, pageIndex), EzPdfNative.pageHeight(pdf, pageIndex)};
    }

    /** Converting needs the engine: an empty result, with lastError saying why. */
    private static byte[] noConversion() {
        LAST_ERROR.set(NO_ENGINE);
        return new byte[0];
    }

    @Implementation
    protected static byte[] pdfToDocxOptions(long handle, int pageCount, int[] pages, int flags,
            boolean exportImages, boolean restoreColumns, PdfProgressListener listener) {
        return noConversion();
    }

    @Implementation
    protected static byte[] pdfWithOcrToDocxOptions(long handle, byte[] ocrIrJson, int options, int[] selectedPages,
            int contentMode, boolean keepText, boolean keepImages, PdfProgressListener listener) {
        return noConversion();
    }

    @Implementation
    protected static byte[] pdfToXlsx(long pdf, PdfProgressListener listener) {
        return noConversion();
    }

    @Implementation
    protected static byte[] pdfToXlsxSelected(long pdf, int[] pages, int[] tables, PdfProgressListener listener) {
        return noConversion();
    }

    @Implementation
    protected static byte[] pdfToEditablePptx(long pdf, int[] pages, PdfProgressListener listener) {
        try {
            return PdfSlidesBridge.convert(pdf, pages, listener);
        } catch (Exception e) {
            LAST_ERROR.set("The PDF could not be turned into slides: " + e.getMessage());
            return new byte[0];
        }
    }

    /** Table analysis needs the engine: blank JSON, with lastError saying why. */
    @Implementation
    protected static String pdfAnalyzeTables(long pdf, int[] pages, PdfProgressListener listener) {
        LAST_ERROR.set(NO_ENGINE);
        return "";
    }

    /** Importing PDF pages into a document needs the engine: no document (0). */
    @Implementation
    protected static long pdfCommitPages(long pdf, long doc, String displayName) {
        return fail();
    }

    @Implementation
    protected static long pdfCommitRange(long pdf, long doc, String displayName) {
        return fail();
    }

    /** One flag word per page; 0x1 marks a scanned page (an image without text). */
    @Implementation
    protected static int[] pdfProbe(long pdf) {
        return EzPdfNative.probe(pdf);
    }

    /** Draws the whole page into the bitmap. */
    @Implementation
    protected static boolean pdfRenderPage(long pdf, int pageIndex, Bitmap bitmap) {
        return EzPdfNative.renderThumbnail(pdf, pageIndex, bitmap);
    }
}
