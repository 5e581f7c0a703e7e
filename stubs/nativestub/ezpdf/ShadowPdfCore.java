// Stand-in for the native libraries libpdfium and libezpdf behind com.briteto.pdf.PdfCore: under
// Robolectric this shadow gives PdfCore's native methods Java bodies (EzPdfNative, on Apache PDFBox).
// Natives not listed here keep Robolectric's default answer (0, false or null: nothing done).
// Register it with the package instrumented: shadows=nativestub.ezpdf.ShadowPdfCore and
// instrumentedPackages=com.briteto.pdf (robolectric.properties), or @Config(shadows=...).
package nativestub.ezpdf;

import android.graphics.Bitmap;

import com.briteto.pdf.PdfSeekableStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Java bodies for PdfCore's document natives: open, password, pages, drawing, text, links, outline. */
@Implements(className = "com.briteto.pdf.PdfCore", isInAndroidSdk = false)
public class ShadowPdfCore {

    @Implementation
    protected static long nativeOpenBytes(byte[] buffer, String password) {
        return EzPdfNative.open(buffer, password);
    }

    /** Reads the whole stream from its start (whence 0 = from the beginning) and opens that. */
    @Implementation
    protected static long nativeOpenStream(PdfSeekableStream stream, long length, String password) {
        if (stream == null || length <= 0) return 0;
        try {
            stream.seek(0, 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, Integer.MAX_VALUE));
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0; ) out.write(buffer, 0, n);
            return EzPdfNative.open(out.toByteArray(), password);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static boolean nativeNeedsPassword(long handle) {
        return EzPdfNative.needsPassword(handle);
    }

    @Implementation
    protected static boolean nativeAuthenticate(long handle, String password) {
        return EzPdfNative.authenticate(handle, password);
    }

    @Implementation
    protected static int nativePageCount(long handle) {
        return EzPdfNative.pageCount(handle);
    }

    @Implementation
    protected static float nativePageWidth(long handle, int pageIndex) {
        return EzPdfNative.pageWidth(handle, pageIndex);
    }

    @Implementation
    protected static float nativePageHeight(long handle, int pageIndex) {
        return EzPdfNative.pageHeight(handle, pageIndex);
    }

    @Implementation
    protected static float[] nativePageSizes(long handle) {
        return EzPdfNative.pageSizes(handle);
    }

    @Implementation
    protected static boolean nativeDrawPage(long handle, int pageIndex, Bitmap bitmap, int pageW, int pageH,
            int startX, int startY, boolean flipV, boolean premulBgra, boolean withAnnots, long tokenHandle) {
        return EzPdfNative.drawPage(handle, pageIndex, bitmap, pageW, pageH, startX, startY);
    }

    @Implementation
    protected static int[] nativeThumbSize(long handle, int pageIndex, int maxSize) {
        return EzPdfNative.thumbSize(handle, pageIndex, maxSize);
    }

    @Implementation
    protected static boolean nativeRenderThumbnail(long handle, int pageIndex, Bitmap bitmap) {
        return EzPdfNative.renderThumbnail(handle, pageIndex, bitmap);
    }

    @Implementation
    protected static String nativeCopyText(long handle, int pageIndex, float x0, float y0, float x1, float y1) {
        return EzPdfNative.copyText(handle, pageIndex, x0, y0, x1, y1);
    }

    @Implementation
    protected static float[][] nativeSearchPage(long handle, int pageIndex, String query, boolean matchCase) {
        return EzPdfNative.searchPage(handle, pageIndex, query, matchCase);
    }

    @Implementation
    protected static float[] nativeGetPageLinks(long handle, int pageIndex) {
        return EzPdfNative.pageLinks(handle, pageIndex);
    }

    @Implementation
    protected static String[] nativeGetPageLinkUris(long handle, int pageIndex) {
        return EzPdfNative.pageLinkUris(handle, pageIndex);
    }

    @Implementation
    protected static String[] nativeSignedSignatureFields(long handle) {
        return EzPdfNative.signedSignatureFields(handle);
    }

    @Implementation
    protected static String nativeGetTitle(long handle) {
        return EzPdfNative.title(handle);
    }

    @Implementation
    protected static boolean nativeHasOutline(long handle) {
        return EzPdfNative.hasOutline(handle);
    }

    @Implementation
    protected static String[] nativeGetOutlineTitles(long handle, int maxItems, int maxDepth) {
        return EzPdfNative.outlineTitles(handle, maxItems, maxDepth);
    }

    @Implementation
    protected static int[] nativeGetOutlineMeta(long handle, int maxItems, int maxDepth) {
        return EzPdfNative.outlineMeta(handle, maxItems, maxDepth);
    }

    @Implementation
    protected static void nativeClose(long handle) {
        EzPdfNative.close(handle);
    }
}
