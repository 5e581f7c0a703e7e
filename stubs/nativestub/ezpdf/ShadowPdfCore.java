// Stand-in for the native libraries libpdfium and libezpdf behind com.briteto.pdf.PdfCore: under
// Robolectric this shadow gives PdfCore's native methods Java bodies (EzPdfNative, on Apache PDFBox).
// Groups: reading (EzPdfNative: open, password, pages, drawing, text and its code points by line,
// search, links, outline);
// saving and pages (EzPdfEdit: save to a descriptor, as bytes, compressed, with a password,
// encrypt/decrypt in place, reload; rotate, insert blank, duplicate, delete, rearrange, append,
// snapshot/restore); annotations and redaction (EzPdfAnnots: add ink, markup, shapes, lines, free
// text, notes and replies, stamps, the editor's text and image boxes; list, hit test, set contents
// and rect, delete; redact marks and applying them); forms (EzPdfForms: list widgets, set text,
// choice and checkbox, add fields, update properties, move, remove, clear a signature field).
// Natives not listed here (render tiles, tokens, raster caches, budgets, form calculation) keep
// Robolectric's default answer (0, false or null: nothing done).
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
        // This stub does not pass on flipV, premulBgra, withAnnots or tokenHandle, so a test gets
        // the same drawing whatever values it gives for them.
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
    protected static int[] nativeTextGlyphMeta(long handle, int pageIndex) {
        return EzPdfNative.textGlyphMeta(handle, pageIndex);
    }

    @Implementation
    protected static float[][] nativeSearchPage(long handle, int pageIndex, String query, boolean matchCase) {
        return EzPdfNative.searchPage(handle, pageIndex, query, matchCase);
    }

    @Implementation
    protected static float[] nativeHighlightQuads(long handle, int pageIndex, float x0, float y0, float x1, float y1) {
        return EzPdfNative.highlightQuads(handle, pageIndex, x0, y0, x1, y1);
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

    // ---- saving (EzPdfEdit) ----------------------------------------------------------------

    @Implementation
    protected static long nativeSaveAutoToFd(long handle, boolean linearize, int fd) {
        // This stub drops linearize, and nativeSaveToFd below also drops mode, so both descriptor
        // saves make the same call and write the same output.
        return EzPdfEdit.saveToFd(handle, fd);
    }

    @Implementation
    protected static long nativeSaveToFd(long handle, int mode, boolean linearize, int fd) {
        return EzPdfEdit.saveToFd(handle, fd);
    }

    @Implementation
    protected static byte[] nativeSaveAuto(long handle, boolean linearize) {
        // nativeSaveAuto, nativeSavePdf and nativeSaveAutoSubsetVerified all return the same
        // saveBytes result in this stub, whatever mode or linearize flag is passed.
        return EzPdfEdit.saveBytes(handle);
    }

    @Implementation
    protected static byte[] nativeSavePdf(long handle, int mode, boolean linearize) {
        return EzPdfEdit.saveBytes(handle);
    }

    @Implementation
    protected static byte[] nativeSaveAutoSubsetVerified(long handle, long[] stats) {
        // This method does not pass stats on, so this stub never writes to that array.
        return EzPdfEdit.saveBytes(handle);
    }

    @Implementation
    protected static byte[] nativeCompressToBytes(long handle, long[] stats) {
        return EzPdfEdit.compressToBytes(handle, stats);
    }

    @Implementation
    protected static long nativeSaveCompressedToFd(long handle, String password, int fd, long[] stats) {
        return EzPdfEdit.saveCompressedToFd(handle, password, fd, stats);
    }

    @Implementation
    protected static long nativeSaveWithPasswordToFd(long handle, String userPassword, String ownerPassword, int fd) {
        return EzPdfEdit.saveWithPasswordToFd(handle, userPassword, ownerPassword, fd);
    }

    @Implementation
    protected static boolean nativeEncryptInPlace(long handle, String userPassword, String ownerPassword) {
        return EzPdfEdit.encryptInPlace(handle, userPassword, ownerPassword);
    }

    @Implementation
    protected static boolean nativeDecryptInPlace(long handle, String password) {
        return EzPdfEdit.decryptInPlace(handle, password);
    }

    @Implementation
    protected static boolean nativeReloadFrom(long handle, byte[] data, String password) {
        return EzPdfEdit.reloadFrom(handle, data, password);
    }

    // ---- pages (EzPdfEdit) -----------------------------------------------------------------

    @Implementation
    protected static int[] nativeRotatePage(long handle, int pageIndex, int delta) {
        return EzPdfEdit.rotatePage(handle, pageIndex, delta);
    }

    @Implementation
    protected static boolean nativeInsertBlankPage(long handle, int atIndex, float width, float height) {
        return EzPdfEdit.insertBlankPage(handle, atIndex, width, height);
    }

    @Implementation
    protected static boolean nativeDeletePage(long handle, int pageIndex) {
        return EzPdfEdit.deletePage(handle, pageIndex);
    }

    @Implementation
    protected static boolean nativeDuplicatePage(long handle, int pageIndex) {
        return EzPdfEdit.duplicatePage(handle, pageIndex);
    }

    @Implementation
    protected static long nativeRearrangePages(long handle, int[] newOrder) {
        return EzPdfEdit.rearrangePages(handle, newOrder);
    }

    @Implementation
    protected static boolean nativeAppendPagesFrom(long handle, byte[] data, String password) {
        return EzPdfEdit.appendPagesFrom(handle, data, password);
    }

    @Implementation
    protected static byte[] nativeSnapshotPage(long handle, int pageIndex) {
        return EzPdfEdit.snapshotPage(handle, pageIndex);
    }

    @Implementation
    protected static boolean nativeRestorePage(long handle, byte[] snapshot, int pageIndex) {
        return EzPdfEdit.restorePage(handle, snapshot, pageIndex);
    }

    // ---- annotations and redaction (EzPdfAnnots) --------------------------------------------

    @Implementation
    protected static boolean nativeAddInkAnnot(long handle, int pageIndex, float[][] strokes, int color, float width,
            String name) {
        return EzPdfAnnots.addInk(handle, pageIndex, strokes, color, width, name);
    }

    @Implementation
    protected static boolean nativeAddMarkupAnnot(long handle, int pageIndex, int markupType, float[] quads, int color,
            String name) {
        return EzPdfAnnots.addMarkup(handle, pageIndex, markupType, quads, color, name);
    }

    @Implementation
    protected static boolean nativeAddShapeAnnot(long handle, int pageIndex, int shapeType, float left, float top,
            float right, float bottom, int strokeColor, boolean hasFill, int fillColor, float strokeWidth, String name) {
        return EzPdfAnnots.addShape(handle, pageIndex, shapeType, left, top, right, bottom, strokeColor, hasFill,
                fillColor, strokeWidth, name);
    }

    @Implementation
    protected static boolean nativeAddLineAnnot(long handle, int pageIndex, float x0, float y0, float x1, float y1,
            int color, float width, String name) {
        return EzPdfAnnots.addLine(handle, pageIndex, x0, y0, x1, y1, color, width, name);
    }

    @Implementation
    protected static boolean nativeAddFreeTextAnnot(long handle, int pageIndex, float left, float top, float right,
            float bottom, String text, float fontSize, int color, String name) {
        return EzPdfAnnots.addFreeText(handle, pageIndex, left, top, right, bottom, text, fontSize, color, name, false);
    }

    @Implementation
    protected static boolean nativeAddEditText(long handle, int pageIndex, float left, float top, float right,
            float bottom, String text, float fontSize, int color, String name) {
        return EzPdfAnnots.addFreeText(handle, pageIndex, left, top, right, bottom, text, fontSize, color, name, true);
    }

    @Implementation
    protected static boolean nativeUpdateEditText(long handle, int pageIndex, String name, float left, float top,
            float right, float bottom, String text, float fontSize, int color) {
        return EzPdfAnnots.updateEditText(handle, pageIndex, name, left, top, right, bottom, text, fontSize, color);
    }

    @Implementation
    protected static boolean nativeAddStickyNote(long handle, int pageIndex, float x, float y, String text,
            String name) {
        return EzPdfAnnots.addStickyNote(handle, pageIndex, x, y, text, name);
    }

    @Implementation
    protected static boolean nativeAddCommentReply(long handle, int pageIndex, String parentName, String text,
            String name) {
        return EzPdfAnnots.addCommentReply(handle, pageIndex, parentName, text, name);
    }

    @Implementation
    protected static boolean nativeSetIrtReply(long handle, int pageIndex, String name, String parentName) {
        return EzPdfAnnots.setIrtReply(handle, pageIndex, name, parentName);
    }

    @Implementation
    protected static boolean nativeAddStampAnnot(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String name) {
        return EzPdfAnnots.addStamp(handle, pageIndex, left, top, right, bottom, bitmap, null, name, false);
    }

    @Implementation
    protected static boolean nativeAddVisualStamp(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String label, String name) {
        return EzPdfAnnots.addStamp(handle, pageIndex, left, top, right, bottom, bitmap, label, name, false);
    }

    @Implementation
    protected static boolean nativeAddEditImage(long handle, int pageIndex, float left, float top, float right,
            float bottom, Bitmap bitmap, String name) {
        return EzPdfAnnots.addStamp(handle, pageIndex, left, top, right, bottom, bitmap, null, name, true);
    }

    @Implementation
    protected static boolean nativeReplaceStampBitmap(long handle, int pageIndex, String name, Bitmap bitmap,
            boolean hasTint, int tint) {
        return EzPdfAnnots.replaceStampBitmap(handle, pageIndex, name, bitmap, hasTint, tint);
    }

    @Implementation
    protected static float[] nativeListAnnotMeta(long handle, int pageIndex) {
        return EzPdfAnnots.listMeta(handle, pageIndex);
    }

    @Implementation
    protected static String[] nativeListAnnotNames(long handle, int pageIndex) {
        return EzPdfAnnots.listNames(handle, pageIndex);
    }

    @Implementation
    protected static String nativeHitAnnot(long handle, int pageIndex, float x, float y) {
        return EzPdfAnnots.hit(handle, pageIndex, x, y);
    }

    @Implementation
    protected static int[] nativeListEditorMeta(long handle, int pageIndex) {
        return (int[]) EzPdfAnnots.listEditors(handle, pageIndex)[0];
    }

    @Implementation
    protected static float[] nativeListEditorBounds(long handle, int pageIndex) {
        return (float[]) EzPdfAnnots.listEditors(handle, pageIndex)[1];
    }

    @Implementation
    protected static String[] nativeListEditorStrings(long handle, int pageIndex) {
        return (String[]) EzPdfAnnots.listEditors(handle, pageIndex)[2];
    }

    @Implementation
    protected static float[] nativeListEditorGeometry(long handle, int pageIndex) {
        return (float[]) EzPdfAnnots.listEditors(handle, pageIndex)[3];
    }

    @Implementation
    protected static boolean nativeSetAnnotContents(long handle, int pageIndex, String name, String contents) {
        return EzPdfAnnots.setContents(handle, pageIndex, name, contents);
    }

    @Implementation
    protected static boolean nativeSetAnnotRect(long handle, int pageIndex, String name, float left, float top,
            float right, float bottom) {
        return EzPdfAnnots.setRectByName(handle, pageIndex, name, left, top, right, bottom);
    }

    @Implementation
    protected static boolean nativeSetAnnotRectAt(long handle, int pageIndex, int annotIndex, float left, float top,
            float right, float bottom) {
        return EzPdfAnnots.setRectAt(handle, pageIndex, annotIndex, left, top, right, bottom);
    }

    @Implementation
    protected static boolean nativeDeleteAnnot(long handle, int pageIndex, String name) {
        return EzPdfAnnots.delete(handle, pageIndex, name);
    }

    @Implementation
    protected static boolean nativeDeleteAnnotAt(long handle, int pageIndex, int annotIndex) {
        return EzPdfAnnots.deleteAt(handle, pageIndex, annotIndex);
    }

    @Implementation
    protected static boolean nativeAddRedactAnnot(long handle, int pageIndex, float[] quads, String name) {
        return EzPdfAnnots.addRedact(handle, pageIndex, quads, name);
    }

    @Implementation
    protected static boolean nativeApplyAllRedactions(long handle, boolean flatten) {
        // This stub does not pass flatten on, so applying redactions takes the same path with or
        // without it.
        return EzPdfAnnots.applyAllRedactions(handle);
    }

    // ---- forms (EzPdfForms) ----------------------------------------------------------------

    /** PDFBox reads and writes the objects themselves, so field authoring is available. */
    @Implementation
    protected static boolean nativeCosAvailable() {
        return true;
    }

    @Implementation
    protected static int[] nativeListFormWidgetMeta(long handle, int pageIndex) {
        return (int[]) EzPdfForms.list(handle, pageIndex)[0];
    }

    @Implementation
    protected static float[] nativeListFormWidgetBounds(long handle, int pageIndex) {
        return (float[]) EzPdfForms.list(handle, pageIndex)[1];
    }

    @Implementation
    protected static String[] nativeListFormWidgetStrings(long handle, int pageIndex) {
        return (String[]) EzPdfForms.list(handle, pageIndex)[2];
    }

    @Implementation
    protected static boolean nativeSetFormText(long handle, int pageIndex, int widgetIndex, String text,
            boolean commit) {
        // This stub does not pass commit on; the same holds for the choice and checkbox natives
        // below.
        return EzPdfForms.setText(handle, pageIndex, widgetIndex, text);
    }

    @Implementation
    protected static boolean nativeSetFormChoice(long handle, int pageIndex, int widgetIndex, int choice,
            boolean commit) {
        return EzPdfForms.setChoice(handle, pageIndex, widgetIndex, choice);
    }

    @Implementation
    protected static int nativeToggleFormCheckbox(long handle, int pageIndex, int widgetIndex, boolean commit) {
        return EzPdfForms.toggle(handle, pageIndex, widgetIndex);
    }

    @Implementation
    protected static boolean nativeAddTextField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName) {
        return EzPdfForms.addTextField(handle, pageIndex, left, top, right, bottom, fieldName);
    }

    @Implementation
    protected static boolean nativeAddCheckBoxField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName, String exportValue, boolean checked) {
        return EzPdfForms.addCheckBox(handle, pageIndex, left, top, right, bottom, fieldName, exportValue, checked);
    }

    @Implementation
    protected static boolean nativeAddRadioButtonField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName, String exportValue, boolean selected) {
        return EzPdfForms.addRadioButton(handle, pageIndex, left, top, right, bottom, fieldName, exportValue,
                selected);
    }

    @Implementation
    protected static boolean nativeAddChoiceField(long handle, int pageIndex, float left, float top, float right,
            float bottom, String fieldName, String[] options, int selected, boolean combo) {
        return EzPdfForms.addChoice(handle, pageIndex, left, top, right, bottom, fieldName, options, selected, combo);
    }

    @Implementation
    protected static boolean nativeUpdateFieldProperties(long handle, int[] ints, String[] strings) {
        return EzPdfForms.updateProperties(handle, ints, strings);
    }

    @Implementation
    protected static boolean nativeSetWidgetRect(long handle, int pageIndex, int widgetIndex, float left, float top,
            float right, float bottom) {
        return EzPdfForms.setWidgetRect(handle, pageIndex, widgetIndex, left, top, right, bottom);
    }

    @Implementation
    protected static boolean nativeDeleteWidgetAt(long handle, int pageIndex, int widgetIndex) {
        return EzPdfForms.deleteWidgetAt(handle, pageIndex, widgetIndex);
    }

    @Implementation
    protected static boolean nativeRemoveWidgetField(long handle, int pageIndex, String partialName,
            String exportValue) {
        return EzPdfForms.removeWidgetField(handle, pageIndex, partialName, exportValue);
    }

    @Implementation
    protected static boolean nativeClearSignatureField(long handle, int pageIndex, String partialName,
            String exportValue) {
        return EzPdfForms.clearSignatureField(handle, pageIndex, partialName, exportValue);
    }

    @Implementation
    protected static void nativeClose(long handle) {
        EzPdfNative.close(handle);
    }
}
