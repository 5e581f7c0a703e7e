// Stand-in for the native Word engine libvdengine behind com.sysafen.ezteditor.core.engine.VdNative,
// which cannot be had: under Robolectric this shadow gives its natives Java bodies. Word documents
// (.docx through Apache POI, .odt through odfdom, .txt line by line) are held as WordDoc (plain
// layout, selection, undo), edited by WordEdits and read and written by WordFiles; other formats
// answer handle 0 with lastError saying why. PDF pages become documents by their text; the PDF
// reads (open, page count, page size, render, scanned-page probe) are done by Apache PDFBox.
// Natives not listed keep Robolectric's default answer (0, false or null). Register it with the
// package instrumented: shadows=nativestub.vdengine.ShadowVdNative and
// instrumentedPackages=com.sysafen.ezteditor.core.engine (robolectric.properties).
package nativestub.vdengine;

import android.graphics.Bitmap;

import com.sysafen.ezteditor.core.engine.DocPosition;
import com.sysafen.ezteditor.core.engine.PdfProgressListener;
import com.sysafen.ezteditor.core.engine.VdNative;

import nativestub.ezpdf.EzPdfNative;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Java bodies for VdNative: Word documents through POI; PDF pages through PDFBox. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdNative", isInAndroidSdk = false)
public class ShadowVdNative {
    private static final String NO_ENGINE = "The document engine (vdengine) is not available";
    /**
     * Kept for the whole process, not per thread: the editor opens on a worker thread and reads
     * the reason on the main thread (EditorViewModel.openUri), which a per-thread value would lose.
     */
    private static final AtomicReference<String> LAST_ERROR = new AtomicReference<>("");
    /** The PDF handles pdfCancel named, until they are closed. */
    static final Set<Long> CANCELLED = ConcurrentHashMap.newKeySet();

    /** The message of the last failed call, "" when there is none. */
    @Implementation
    protected static String lastError() {
        return LAST_ERROR.get();
    }

    /** A .docx, .odt or .txt document held by the stand-in; 0 with lastError for any other format. */
    @Implementation
    protected static long open(byte[] data, String name) {
        String[] error = new String[1];
        WordDoc doc = WordFiles.read(data, name, error);
        if (doc == null) {
            LAST_ERROR.set(error[0]);
            return 0;
        }
        return WordFiles.hold(doc);
    }

    /** A blank document: one empty paragraph on an A4 page. */
    @Implementation
    protected static long create() {
        return WordFiles.hold(new WordDoc(new XWPFDocument(), "Document", 0));
    }

    /** The engine's bundled demo document is not part of this stand-in. */
    @Implementation
    protected static long createDemo() {
        LAST_ERROR.set("The demo document is not bundled with this engine stand-in");
        return 0;
    }

    @Implementation
    protected static void destroy(long doc) {
        WordFiles.destroy(doc);
    }

    @Implementation
    protected static String meta(long doc) {
        return WordFiles.meta(WordFiles.get(doc));
    }

    @Implementation
    protected static String[] documentFontNames(long doc) {
        return WordFiles.fontNames(WordFiles.get(doc));
    }

    /** Every page is laid out at once, whatever the view mode and width. */
    @Implementation
    protected static float[] layout(long doc, int mode, float contentWidth) {
        return WordFiles.get(doc).layout();
    }

    /** Nothing is left to compose: the whole document is laid out. */
    @Implementation
    protected static boolean composeUpTo(long doc, float scrollDoc) {
        return false;
    }

    @Implementation
    protected static boolean composeMore(long doc, int chunkPages) {
        return false;
    }

    @Implementation
    protected static void renderTile(long doc, float x, float y, float width, float height, float scale, Bitmap bitmap) {
        WordFiles.render(WordFiles.get(doc), x, y, width, height, scale, bitmap);
    }

    /** Not an imported PDF: no source pages. */
    @Implementation
    protected static float[] sourcePageAnchors(long doc) {
        return new float[0];
    }

    /** The line of the paragraph at the position, [x, y, w, h]. */
    @Implementation
    protected static float[] blockRect(long doc, byte[] position) {
        WordDoc.Line line = WordFiles.get(doc).line(WordDoc.decode(position, 0));
        return new float[] {line.x, line.y, line.w, WordDoc.LINE_H};
    }

    /** Charts are not modelled: no chart here. */
    @Implementation
    protected static String chartJsonAt(long doc, byte[] position) {
        return "";
    }

    @Implementation
    protected static float[] selectionRects(long doc) {
        WordDoc d = WordFiles.get(doc);
        return d.rangeRects(d.anchor, d.focus);
    }

    @Implementation
    protected static float[] caretRect(long doc) {
        return WordFiles.get(doc).caretRect();
    }

    @Implementation
    protected static float[] rangeRects(long doc, byte[] start, byte[] end) {
        WordDoc d = WordFiles.get(doc);
        return d.rangeRects(d.clamp(WordDoc.decode(start, 0)), d.clamp(WordDoc.decode(end, 0)));
    }

    @Implementation
    protected static float[] tableSelectionRects(long doc, byte[] position, int mode) {
        return WordFiles.tableRects(WordFiles.get(doc), WordDoc.decode(position, 0), mode);
    }

    @Implementation
    protected static byte[] hitTest(long doc, float x, float y) {
        return WordFiles.get(doc).hitTest(x, y).encode();
    }

    @Implementation
    protected static void setSelection(long doc, byte[] anchor, byte[] cursor) {
        WordDoc d = WordFiles.get(doc);
        DocPosition into = WordDoc.decode(cursor, 0);
        // The footnote area (3) is not laid out: a selection there only names the note to read.
        d.footnote = into.getArea() == 3 ? into.getFnId() : -1;
        if (d.footnote >= 0) return;
        d.anchor = d.clamp(WordDoc.decode(anchor, 0));
        d.focus = d.clamp(WordDoc.decode(cursor, 0));
    }

    @Implementation
    protected static byte[] selectionRange(long doc) {
        WordDoc d = WordFiles.get(doc);
        return WordDoc.pair(d.anchor, d.focus);
    }

    @Implementation
    protected static String selectionState(long doc) {
        return WordFiles.selectionState(WordFiles.get(doc));
    }

    @Implementation
    protected static String selectedText(long doc) {
        WordDoc d = WordFiles.get(doc);
        return d.text(d.anchor, d.focus);
    }

    @Implementation
    protected static byte[] zoneAt(long doc, float x, float y) {
        return WordFiles.zoneAt(WordFiles.get(doc), x, y);
    }

    @Implementation
    protected static byte[] wordAt(long doc, byte[] position) {
        return WordFiles.wordAt(WordFiles.get(doc), WordDoc.decode(position, 0));
    }

    @Implementation
    protected static String[] textAround(long doc, int before, int after) {
        return WordFiles.textAround(WordFiles.get(doc), before, after);
    }

    /** The position one line up or down at the caret's x. */
    @Implementation
    protected static byte[] lineMove(long doc, boolean up) {
        WordDoc d = WordFiles.get(doc);
        float[] caret = d.caretRect();
        return d.hitTest(caret[0], caret[1] + WordDoc.LINE_H * (up ? -0.5f : 1.5f)).encode();
    }

    /** Every paragraph has a line, so a tap never lands below the text on an empty one. */
    @Implementation
    protected static byte[] blankCaretTarget(long doc, float x, float y) {
        return new byte[0];
    }

    @Implementation
    protected static int[] tableContext(long doc) {
        return WordFiles.tableContext(WordFiles.get(doc));
    }

    @Implementation
    protected static byte[] searchSnapshot(long doc) {
        return WordFiles.searchSnapshot(WordFiles.get(doc));
    }

    @Implementation
    protected static int[] applyOps(long doc, byte[] ops) {
        return WordEdits.apply(WordFiles.get(doc), ops);
    }

    @Implementation
    protected static boolean undo(long doc) {
        return WordFiles.get(doc).undo();
    }

    @Implementation
    protected static boolean redo(long doc) {
        return WordFiles.get(doc).redo();
    }

    @Implementation
    protected static byte[] exportDocx(long doc) {
        return WordFiles.get(doc).write();
    }

    @Implementation
    protected static byte[] exportTxt(long doc) {
        return WordFiles.plainText(WordFiles.get(doc)).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static byte[] exportPdf(long doc) {
        return WordFiles.pdf(WordFiles.get(doc));
    }

    /** The paragraphs as an .odt (odfdom); empty, with lastError saying why, when it can't be written. */
    @Implementation
    protected static byte[] exportOdt(long doc) {
        try {
            return WordFiles.odt(WordFiles.get(doc));
        } catch (Exception e) {
            LAST_ERROR.set("Cannot write the ODT: " + e.getMessage());
            return new byte[0];
        }
    }

    /** No HWPX writer here: empty, with lastError saying why. */
    @Implementation
    protected static byte[] exportHwpx(long doc) {
        LAST_ERROR.set("This engine stand-in writes no HWPX");
        return new byte[0];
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
        CANCELLED.remove(pdf);
        EzPdfNative.close(pdf);
    }

    /** Stops the run on [pdf]: its page loop (WordFiles.pageTexts) ends at the next page. */
    @Implementation
    protected static void pdfCancel(long pdf) {
        CANCELLED.add(pdf);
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

    /** The text of [pages] (all when empty) as a new .docx, a paragraph a line, a page a page. */
    @Implementation
    protected static byte[] pdfToDocxOptions(long handle, int pageCount, int[] pages, int flags,
            boolean exportImages, boolean restoreColumns, PdfProgressListener listener) {
        List<String> texts = WordFiles.pageTexts(handle, pages, progress(listener, pages, handle));
        // A cancelled run answers the failure value, an empty result.
        return texts == null ? new byte[0] : WordFiles.docx(WordFiles.document(texts));
    }

    /** The OCR output's text of [selectedPages] (all when empty) as a new .docx. */
    @Implementation
    protected static byte[] pdfWithOcrToDocxOptions(long handle, byte[] ocrIrJson, int options, int[] selectedPages,
            int contentMode, boolean keepText, boolean keepImages, PdfProgressListener listener) {
        return WordFiles.docx(WordFiles.document(WordFiles.select(WordFiles.ocrTexts(ocrIrJson), selectedPages)));
    }

    @Implementation
    protected static byte[] pdfToXlsx(long pdf, PdfProgressListener listener) {
        return pdfToXlsxSelected(pdf, null, null, listener);
    }

    @Implementation
    protected static byte[] pdfToXlsxSelected(long pdf, int[] pages, int[] tables, PdfProgressListener listener) {
        try {
            byte[] xlsx = PdfTableRows.workbook(PdfTableRows.tables(pdf, pages, listener), tables, listener);
            if (xlsx.length == 0) LAST_ERROR.set("No text lines were found in this PDF.");
            return xlsx;
        } catch (java.io.IOException e) {
            LAST_ERROR.set("Cannot write the workbook: " + e.getMessage());
            return new byte[0];
        }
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

    /** One table per page with text, its lines as rows (PdfTableRows); blank JSON when it fails. */
    @Implementation
    protected static String pdfAnalyzeTables(long pdf, int[] pages, PdfProgressListener listener) {
        try {
            return PdfTableRows.analysis(PdfTableRows.tables(pdf, pages, listener));
        } catch (org.json.JSONException e) {
            LAST_ERROR.set("Cannot analyze tables: " + e.getMessage());
            return "";
        }
    }

    /** Reads the text of [pages] of [pdf] into its staging area. */
    @Implementation
    protected static boolean pdfStagePages(long pdf, int[] pages, long doc, VdNative.ProgressListener listener) {
        List<String> texts = WordFiles.pageTexts(pdf, pages, progress(listener, pages, pdf));
        if (texts == null) return false;
        WordFiles.stage(pdf, texts);
        return true;
    }

    /** Moves the staged pages into [doc], or into a new document when [doc] is 0; returns it. */
    @Implementation
    protected static long pdfCommitPages(long pdf, long doc, String displayName) {
        try {
            return WordFiles.commit(pdf, doc, displayName);
        } catch (IllegalStateException e) {
            LAST_ERROR.set(e.getMessage());
            return 0;
        }
    }

    @Implementation
    protected static boolean pdfStageRange(long pdf, int[] pages, int contentMode, boolean keepHeaderFooter,
            boolean keepTables, VdNative.ProgressListener listener) {
        return pdfStagePages(pdf, pages, 0, listener);
    }

    @Implementation
    protected static long pdfCommitRange(long pdf, long doc, String displayName) {
        return pdfCommitPages(pdf, doc, displayName);
    }

    /** A new document of the OCR output's text of [pages] (all when empty). */
    @Implementation
    protected static long pdfWithOcrImportToDoc(long pdf, byte[] ocrIr, int[] pages, int contentMode,
            boolean keepHeaderFooter, boolean keepTables, String displayName, VdNative.ProgressListener listener) {
        List<String> texts = WordFiles.select(WordFiles.ocrTexts(ocrIr), pages);
        return WordFiles.hold(new WordDoc(WordFiles.document(texts), WordFiles.baseName(displayName), 0));
    }

    @Implementation
    protected static long pdfCommitOcrText(long pdf, byte[] ocrIr, String displayName) {
        return pdfWithOcrImportToDoc(pdf, ocrIr, new int[0], 0, false, true, displayName, null);
    }

    /** Reports each page read to [listener] (stage 1 for a PdfProgressListener). */
    private static Runnable[] progress(Object listener, int[] pages, long pdf) {
        int total = pages == null || pages.length == 0 ? EzPdfNative.pageCount(pdf) : pages.length;
        int[] done = {0};
        Runnable step = () -> {
            done[0]++;
            if (listener instanceof VdNative.ProgressListener) ((VdNative.ProgressListener) listener).onProgress(done[0], total);
            if (listener instanceof PdfProgressListener) ((PdfProgressListener) listener).onProgress(1, done[0], total);
        };
        return new Runnable[] {step};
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
