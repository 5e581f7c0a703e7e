// Stand-in for the page editor of the native library libezpdf behind
// com.briteto.pdf.edit.EzPdfEditorPage (see ShadowEzPdfEditorPage): text inserted into a page is
// kept as pending edits and written into the page's content stream by saveContent, through PDFBox,
// in the document EzPdfNative holds for the PdfCore handle.
package nativestub.ezpdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Open editor pages by handle (0 means failure). Coordinates are page points with the origin at
 * the page's top left, as in EzPdfNative. Only text insertion, its undo and redo, fonts and saving
 * are done; the block reads and edits of existing content keep Robolectric's default answers.
 */
public final class EzPdfEditorNative {
    private static final Map<Long, Page> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private EzPdfEditorNative() {
    }

    /** A text insert not yet saved. */
    private static final class Insert {
        final float left;
        final float top;
        final String text;
        final float size;
        final int color;
        final boolean bold;
        final boolean italic;
        final PDFont font;

        Insert(float left, float top, String text, float size, int color, boolean bold, boolean italic, PDFont font) {
            this.left = left;
            this.top = top;
            this.text = text;
            this.size = size;
            this.color = color;
            this.bold = bold;
            this.italic = italic;
            this.font = font;
        }
    }

    private static final class Page {
        final long document;
        final int pageIndex;
        final Deque<Insert> pending = new ArrayDeque<>();
        final Deque<Insert> undone = new ArrayDeque<>();
        final List<PDFont> fonts = new ArrayList<>();
        String lastError = "";

        Page(long document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }
    }

    /** Opens page pageIndex of the PdfCore document handle for editing. */
    public static long open(long documentHandle, int pageIndex) {
        PDDocument document = EzPdfNative.document(documentHandle);
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) return 0;
        long handle = NEXT.getAndIncrement();
        PAGES.put(handle, new Page(documentHandle, pageIndex));
        return handle;
    }

    public static void destroy(long handle) {
        PAGES.remove(handle);
    }

    public static String lastError(long handle) {
        Page page = PAGES.get(handle);
        return page == null ? "" : page.lastError;
    }

    /** Makes a font file usable by this page's inserts; the index of the font, or -1. */
    public static int addFont(long handle, byte[] data) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null || data == null || data.length == 0) return -1;
        try {
            page.fonts.add(PDType0Font.load(document, new ByteArrayInputStream(data)));
            return page.fonts.size() - 1;
        } catch (IOException | RuntimeException e) {
            page.lastError = "font not loaded: " + e.getMessage();
            return -1;
        }
    }

    /**
     * Adds text at rect (left, top, right, bottom) in the standard Helvetica face of the style, or
     * in the first added font that has every glyph; the new block's index, or -1 with lastError
     * "no glyph for U+XXXX" when no face can show a character.
     */
    public static int insertText(long handle, float[] rect, String text, float size, int color,
            boolean bold, boolean italic) {
        Page page = PAGES.get(handle);
        if (page == null) return -1;
        if (text == null || text.isEmpty() || !(size > 0f)) {
            page.lastError = "insertText invalid text or size";
            return -1;
        }
        PDFont font = bold ? (italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
                : (italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
        int missing = missingGlyph(font, text);
        for (int i = 0; missing >= 0 && i < page.fonts.size(); i++) {
            if (missingGlyph(page.fonts.get(i), text) < 0) {
                font = page.fonts.get(i);
                missing = -1;
            }
        }
        if (missing >= 0) {
            page.lastError = "no glyph for U+" + String.format("%04X", missing);
            return -1;
        }
        page.pending.add(new Insert(rect[0], rect[1], text, size, color, bold, italic, font));
        page.undone.clear();
        page.lastError = "";
        return page.pending.size() - 1;
    }

    /** The first code point of text that font can't encode (line breaks aside), or -1. */
    private static int missingGlyph(PDFont font, String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\n') continue;
            try {
                font.encode(new String(Character.toChars(cp)));
            } catch (IOException | IllegalArgumentException e) {
                return cp;
            }
        }
        return -1;
    }

    public static boolean canUndo(long handle) {
        Page page = PAGES.get(handle);
        return page != null && !page.pending.isEmpty();
    }

    public static boolean canRedo(long handle) {
        Page page = PAGES.get(handle);
        return page != null && !page.undone.isEmpty();
    }

    /** Takes back the last unsaved insert. */
    public static boolean undo(long handle) {
        Page page = PAGES.get(handle);
        if (page == null || page.pending.isEmpty()) return false;
        page.undone.push(page.pending.removeLast());
        return true;
    }

    public static boolean redo(long handle) {
        Page page = PAGES.get(handle);
        if (page == null || page.undone.isEmpty()) return false;
        page.pending.add(page.undone.pop());
        return true;
    }

    /**
     * Writes the pending inserts into the page content, one line of text per line break, the
     * first baseline one font size below the rect's top and each next one 1.2 sizes lower.
     */
    public static boolean saveContent(long handle) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null) return false;
        if (page.pending.isEmpty()) {
            page.lastError = "";
            return true;
        }
        PDPage pdPage = document.getPage(page.pageIndex);
        float height = pdPage.getMediaBox().getHeight();
        try (PDPageContentStream out = new PDPageContentStream(document, pdPage,
                PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (Insert insert : page.pending) {
                out.setNonStrokingColor(((insert.color >> 16) & 0xFF) / 255f,
                        ((insert.color >> 8) & 0xFF) / 255f, (insert.color & 0xFF) / 255f);
                String[] lines = insert.text.split("\n", -1);
                for (int i = 0; i < lines.length; i++) {
                    out.beginText();
                    out.setFont(insert.font, insert.size);
                    out.newLineAtOffset(insert.left, height - insert.top - insert.size * (1f + 1.2f * i));
                    out.showText(lines[i]);
                    out.endText();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            page.lastError = "saveContent failed: " + e.getMessage();
            return false;
        }
        page.pending.clear();
        page.undone.clear();
        page.lastError = "";
        return true;
    }
}
