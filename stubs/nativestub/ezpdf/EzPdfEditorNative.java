// Stand-in for the page editor of the native library libezpdf behind
// com.briteto.pdf.edit.EzPdfEditorPage (see ShadowEzPdfEditorPage): text and images inserted into a
// page, existing text runs replaced or typed into, and blocks deleted are kept as pending edits and
// written into the page's content stream by saveContent, through PDFBox, in the document EzPdfNative
// holds for the PdfCore handle (replaced or deleted text leaves the content by PdfTextEraser); each
// edit is one undo step, kept across saves. Images are turned, moved, cropped and replaced, and
// blocks moved in the drawing order, in the content on save.
package nativestub.ezpdf;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Open editor pages by handle (0 means failure). Coordinates are page points with the origin at
 * the page's top left, as in EzPdfNative. Text insertion, fonts and saving are done, and the page's
 * saved text reads back as blocks, one per paragraph (lines that go on with the one above join
 * its block), followed by its drawn images; an image's clip is kept with its block (drawn into
 * the page). A text edit (begin at a caret, replace the active range, type, new line, delete the
 * character before the caret, style, end) rewrites a block: on save its old glyphs leave the
 * content and the new text is drawn in Helvetica at its place, a line break starting a line below;
 * bold and italic may be set on part of the text, which is then drawn in runs of one face each;
 * a deleted block's glyphs (or image) leave the content on save; an inserted image is drawn into
 * its rect on save. Every edit is one undo step: undo and redo bring back the page as it was
 * before or after it (its content as saved then and the edits pending), also after the page has
 * been saved, as the editor undoes and then saves again. Underline, strike-out and a font (the one
 * added under the style's font id, or Times and Courier for the editor's serif and monospace ids)
 * may be set on part of the text too, or at the caret for the text typed next, and are saved so.
 * A text block may be duplicated (the copy drawn offset on save), moved, or given new bounds (its
 * size scaled to fit them), its glyphs leaving the place they were saved in; blocks keep their
 * indices across a save. A changed image (matrix, quarter turn, clip, picture) is drawn anew in
 * place of its old draw; a block moved in the drawing order leaves the content and is drawn before
 * it (sent to the back) or after it, with the blocks above it.
 * A text block's lines may be aligned in its box (left, centre, right, justified), begin with a
 * list's bullet or number and stand a set line height apart.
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
        /** For an edited block's text: each char's style (as Block.styles), or null (all in font). */
        String styles;
        /** For an inserted image: the picture and the rect's right and bottom. */
        PDImageXObject image;
        float right;
        float bottom;
        /** For an edited block's text: the block, whose box, alignment, list and line height place it. */
        Block block;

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

    /** One line of the page's saved text, or one drawn image. */
    private static final class Block {
        /** For an image: its matrix (a, b, c, d, e, f, top-left origin) and its clip (15 values) or null. */
        float[] imageMatrix;
        float[] clip;
        final StringBuilder text = new StringBuilder();
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        float size;
        boolean bold;
        boolean italic;
        /**
         * Once a style is set on part of the text: one char per char of text holding its bold (1),
         * italic (2), underline (4) and strike-out (8) bits and, from bit 4, its font id; null while
         * the whole block takes the block's bold and italic (font id 0, no lines).
         */
        StringBuilder styles;
        /** A text edit not yet saved: the line's new text, size and colour (edited true). */
        boolean edited;
        float newSize;
        int newColor = 0xFF000000;
        /** For an image: its place among the images the page draws. */
        int imageOrder = -1;
        /**
         * Once moved or resized since the last save: the band (left, top, right, bottom) its saved
         * glyphs' centres lie in, where they leave the content on save, or null.
         */
        float[] from;
        /** Its place in the page's drawing order (draws before it); a moved block's new place. */
        float drawn = Float.MAX_VALUE;
        /** Moved in the drawing order since the page saved: drawn again at its new place on save. */
        boolean restacked;
        /** For an image: the picture it draws (a Replace's new one). */
        PDImageXObject picture;
        /** For an image changed since the page saved: the matrix the page still draws it with. */
        float[] drawnMatrix;
        /** The lines' alignment in the block's box: 0 left, 1 centre, 2 right, 3 justify. */
        int alignment;
        /** The list style: 0 none, 1 bullet ("• "), 2 numbered ("1. ", "2. " ...). */
        int list;
        /** The distance between the lines' baselines, or 0 for 1.2 sizes. */
        float lineHeight;

        /** A copy to keep in an undo step, so later edits of this block leave the step as it was. */
        Block copy() {
            Block b = new Block();
            b.imageMatrix = imageMatrix;
            b.clip = clip;
            b.text.append(text);
            b.left = left;
            b.top = top;
            b.right = right;
            b.bottom = bottom;
            b.size = size;
            b.bold = bold;
            b.italic = italic;
            b.styles = styles == null ? null : new StringBuilder(styles);
            b.edited = edited;
            b.newSize = newSize;
            b.newColor = newColor;
            b.imageOrder = imageOrder;
            b.from = from;
            b.drawn = drawn;
            b.restacked = restacked;
            b.picture = picture;
            b.drawnMatrix = drawnMatrix;
            b.alignment = alignment;
            b.list = list;
            b.lineHeight = lineHeight;
            return b;
        }
    }

    /**
     * The page as it stood before (or after) one edit: its content stream as saved then, the
     * inserts and block edits still pending, and the text edit's block and caret.
     */
    private static final class State {
        final byte[] content;
        final List<Insert> pending;
        final List<Block> blocks;
        final List<Block> deleted;
        final int active;
        final int caret;

        State(byte[] content, Page page) {
            this.content = content;
            this.pending = new ArrayList<>(page.pending);
            this.blocks = copy(page.blocks);
            this.deleted = new ArrayList<>(page.deleted);
            this.active = page.blocks == null || page.active == null ? -1 : page.blocks.indexOf(page.active);
            this.caret = page.caret;
        }

        static List<Block> copy(List<Block> blocks) {
            if (blocks == null) return null;
            List<Block> out = new ArrayList<>();
            for (Block b : blocks) out.add(b.copy());
            return out;
        }
    }

    private static final class Page {
        final long document;
        final int pageIndex;
        final Deque<Insert> pending = new ArrayDeque<>();
        /** The page before each edit, last on top, and after each undone one. */
        final Deque<State> undo = new ArrayDeque<>();
        final Deque<State> redo = new ArrayDeque<>();
        final List<PDFont> fonts = new ArrayList<>();
        String lastError = "";
        List<Block> blocks;
        /** The text block a text edit is open on, or null, and the caret in it (code points). */
        Block active;
        int caret;
        /** Blocks deleted since the last save, taken out of the content when it saves. */
        final List<Block> deleted = new ArrayList<>();
        /** The added fonts by the font id the app gave each (ids below 0 aside). */
        final Map<Integer, PDFont> fontsById = new ConcurrentHashMap<>();
        /** The style bits text typed at the caret takes (Block.styles' bits set, and their values). */
        int overrideSet;
        int overrideValue;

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

    /**
     * Makes a font file usable by this page's inserts and, under {@code fontId} (when not below 0),
     * by styles that name that id; the index of the font, or -1.
     */
    public static int addFont(long handle, byte[] data, int fontId) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null || data == null || data.length == 0) return -1;
        try {
            page.fonts.add(PDType0Font.load(document, new ByteArrayInputStream(data)));
            if (fontId >= 0) page.fontsById.put(fontId, page.fonts.get(page.fonts.size() - 1));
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
        PDFont font = helvetica((bold ? 1 : 0) | (italic ? 2 : 0));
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
        remember(page);
        page.pending.add(new Insert(rect[0], rect[1], text, size, color, bold, italic, font));
        page.lastError = "";
        return page.pending.size() - 1;
    }

    /** The standard Helvetica face of the bold (1) and italic (2) bits. */
    private static PDFont helvetica(int flags) {
        return (flags & 1) != 0 ? ((flags & 2) != 0 ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
                : ((flags & 2) != 0 ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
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
        return page != null && !page.undo.isEmpty();
    }

    public static boolean canRedo(long handle) {
        Page page = PAGES.get(handle);
        return page != null && !page.redo.isEmpty();
    }

    /** Takes back the last edit: the page returns to the state it had before it. */
    public static boolean undo(long handle) {
        Page page = PAGES.get(handle);
        return page != null && step(page, page.undo, page.redo);
    }

    public static boolean redo(long handle) {
        Page page = PAGES.get(handle);
        return page != null && step(page, page.redo, page.undo);
    }

    /** Keeps the page as it is now as an undo step, before an edit changes it (redo is dropped). */
    private static void remember(Page page) {
        State now = state(page);
        if (now == null) return;
        page.undo.push(now);
        page.redo.clear();
    }

    /** The page as it is now, or null when its document or content can't be read. */
    private static State state(Page page) {
        PDDocument document = EzPdfNative.document(page.document);
        if (document == null) return null;
        try (InputStream in = document.getPage(page.pageIndex).getContents()) {
            return new State(in == null ? new byte[0] : in.readAllBytes(), page);
        } catch (IOException e) {
            page.lastError = "page content not read: " + e.getMessage();
            return null;
        }
    }

    /**
     * Moves the page to the state on top of {@code from}, keeping the present one on {@code to}: the
     * content stream is written back when it differs, the pending edits and blocks are those kept.
     */
    private static boolean step(Page page, Deque<State> from, Deque<State> to) {
        State now = from.isEmpty() ? null : state(page);
        if (now == null) return false;
        State back = from.pop();
        to.push(now);
        PDDocument document = EzPdfNative.document(page.document);
        PDPage pdPage = document.getPage(page.pageIndex);
        if (!Arrays.equals(now.content, back.content)) {
            try {
                pdPage.setContents(new PDStream(document, new ByteArrayInputStream(back.content),
                        COSName.FLATE_DECODE));
            } catch (IOException e) {
                page.lastError = "page content not restored: " + e.getMessage();
                return false;
            }
        }
        page.pending.clear();
        page.pending.addAll(back.pending);
        page.deleted.clear();
        page.deleted.addAll(back.deleted);
        page.blocks = State.copy(back.blocks);
        page.active = page.active == null || back.active < 0 || page.blocks == null ? null
                : page.blocks.get(back.active);
        page.caret = back.caret;
        page.lastError = "";
        return true;
    }

    /**
     * Writes the pending inserts into the page content, one line of text per line break, the
     * first baseline one font size below the rect's top and each next one 1.2 sizes lower (an
     * edited block's lines by its line height, alignment and list, see placeLine).
     */
    public static boolean saveContent(long handle) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null) return false;
        List<Block> edited = new ArrayList<>();
        boolean placed = false;
        for (Block b : page.blocks == null ? new ArrayList<Block>() : page.blocks) {
            if (b.edited || b.restacked) edited.add(b);
            placed |= b.drawnMatrix != null;
        }
        if (page.pending.isEmpty() && edited.isEmpty() && page.deleted.isEmpty() && !placed) {
            page.lastError = "";
            return true;
        }
        PDPage pdPage = document.getPage(page.pageIndex);
        float height = pdPage.getMediaBox().getHeight();
        try {
            eraseEdited(document, pdPage, edited, page.deleted);
            redraw(page, document, pdPage);
        } catch (IOException | RuntimeException e) {
            page.lastError = "saveContent could not rewrite the page: " + e.getMessage();
            return false;
        }
        for (Block b : edited) {
            if (b.text.length() == 0 || b.restacked) continue;
            page.pending.addFirst(insert(b));
        }
        try (PDPageContentStream out = new PDPageContentStream(document, pdPage,
                PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (Insert insert : page.pending) {
                if (insert.image != null) {
                    out.drawImage(insert.image, insert.left, height - insert.bottom, insert.right - insert.left,
                            insert.bottom - insert.top);
                    continue;
                }
                drawText(page, out, insert, height);
            }
        } catch (IOException | IllegalArgumentException e) {
            page.lastError = "saveContent failed: " + e.getMessage();
            return false;
        }
        page.pending.clear();
        page.deleted.clear();
        // An open text edit goes on in its block as saved (the same place among the page's blocks),
        // with the text as typed: a trailing space or line break draws nothing to read back.
        Block open = page.active;
        int active = open == null || page.blocks == null ? -1 : page.blocks.indexOf(open);
        List<Block> before = page.blocks;
        page.blocks = null;
        List<Block> read = blocks(handle);
        keepClips(before, read);
        keepLayout(before, read);
        List<Block> saved = page.blocks = keptOrder(before, read);
        page.active = active >= 0 && active < saved.size() && saved.get(active).imageMatrix == null
                ? saved.get(active) : null;
        if (page.active != null) {
            page.active.text.setLength(0);
            page.active.text.append(open.text);
            page.active.styles = open.styles;
        }
        page.lastError = "";
        return true;
    }

    /** An edited text block's text, drawn on save in its box, style and layout. */
    private static Insert insert(Block b) {
        Insert insert = new Insert(b.left, b.top, b.text.toString(), b.newSize > 0 ? b.newSize : b.size,
                b.newColor, b.bold, b.italic, helvetica((b.bold ? 1 : 0) | (b.italic ? 2 : 0)));
        insert.styles = b.styles == null ? null : b.styles.toString();
        insert.block = b;
        return insert;
    }

    /**
     * Draws an insert's text in its colour, one line per line break placed by placeLine, in runs
     * of one style each with their underline and strike-out.
     */
    private static void drawText(Page page, PDPageContentStream out, Insert insert, float height) throws IOException {
        out.setNonStrokingColor(((insert.color >> 16) & 0xFF) / 255f,
                ((insert.color >> 8) & 0xFF) / 255f, (insert.color & 0xFF) / 255f);
        String[] lines = insert.text.split("\n", -1);
        for (int i = 0, at = 0; i < lines.length; at += lines[i].length() + 1, i++) {
            out.beginText();
            out.setFont(insert.font, insert.size);
            float[] start = placeLine(page, out, insert, lines, i, at, height);
            float x = start[0], y = start[1];
            List<float[]> marks = new ArrayList<>();
            // Runs of one style follow each other: each shown run moves the text on by its width.
            for (int from = 0, to = 0; insert.styles != null && from < lines[i].length(); from = to) {
                char style = insert.styles.charAt(at + from);
                while (to < lines[i].length() && insert.styles.charAt(at + to) == style) to++;
                x = showRun(page, out, lines[i].substring(from, to), style, insert.size, x, y, marks);
            }
            if (insert.styles == null) out.showText(lines[i]);
            out.endText();
            for (float[] mark : marks) out.addRect(mark[0], mark[1], mark[2], mark[3]);
            if (!marks.isEmpty()) out.fill();
        }
    }

    /** The page's saved text lines, top to bottom, read once until the next save. */
    private static List<Block> blocks(long handle) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null) return new ArrayList<>();
        if (page.blocks != null) return page.blocks;
        final List<Block> lines = new ArrayList<>();
        final Block[] current = {null};
        // Each glyph's place in the drawing order: the draws (see isDraw) up to its own.
        final Map<TextPosition, Integer> drawnAt = new java.util.IdentityHashMap<>();
        final int[] draws = {0};
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                    if (isDraw(operator)) draws[0]++;
                    super.processOperator(operator, operands);
                }

                @Override
                protected void processTextPosition(TextPosition text) {
                    drawnAt.put(text, draws[0]);
                    super.processTextPosition(text);
                }

                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    if (current[0] == null) current[0] = new Block();
                    Block line = current[0];
                    line.text.append(text);
                    for (TextPosition p : positions) {
                        line.left = Math.min(line.left, p.getXDirAdj());
                        line.right = Math.max(line.right, p.getXDirAdj() + p.getWidthDirAdj());
                        line.top = Math.min(line.top, p.getYDirAdj() - p.getFontSizeInPt());
                        line.bottom = Math.max(line.bottom, p.getYDirAdj() + p.getFontSizeInPt() * 0.2f);
                        line.size = Math.max(line.size, p.getFontSizeInPt());
                        line.drawn = Math.min(line.drawn, drawnAt.getOrDefault(p, Integer.MAX_VALUE));
                        String name = p.getFont() == null ? "" : String.valueOf(p.getFont().getName());
                        line.bold |= name.contains("Bold");
                        line.italic |= name.contains("Oblique") || name.contains("Italic");
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    if (current[0] != null) current[0].text.append(' ');
                }

                @Override
                protected void writeLineSeparator() {
                    if (current[0] != null && current[0].text.length() > 0) lines.add(current[0]);
                    current[0] = null;
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page.pageIndex + 1);
            stripper.setEndPage(page.pageIndex + 1);
            stripper.getText(document);
        } catch (IOException e) {
            page.lastError = "text not read: " + e.getMessage();
        }
        if (current[0] != null && current[0].text.length() > 0) lines.add(current[0]);
        List<Block> blocks = paragraphs(lines);
        blocks.addAll(images(document.getPage(page.pageIndex)));
        page.blocks = blocks;
        return blocks;
    }

    /**
     * Joins each line to the block above it when it goes on with its paragraph, as a saved line
     * break draws it: the same left edge and size, its top below the last line's by at most 1.5
     * sizes (saved lines stand 1.2 sizes apart). The block's text has a line break between them.
     */
    private static List<Block> paragraphs(List<Block> lines) {
        List<Block> blocks = new ArrayList<>();
        Block last = null;
        float lastTop = 0f;
        for (Block line : lines) {
            if (last != null && Math.abs(line.left - last.left) < 1f && Math.abs(line.size - last.size) < 0.5f
                    && line.top > lastTop && line.top - lastTop <= 1.5f * line.size) {
                last.text.append('\n').append(line.text);
                last.right = Math.max(last.right, line.right);
                last.bottom = Math.max(last.bottom, line.bottom);
                last.drawn = Math.min(last.drawn, line.drawn);
                lastTop = line.top;
                continue;
            }
            blocks.add(line);
            last = line;
            lastTop = line.top;
        }
        return blocks;
    }

    /**
     * The images the page draws, in drawing order: each image's unit square through the current
     * transformation, turned to a top-left origin (a, -b, -c, d, c + e, height - d - f).
     */
    private static List<Block> images(PDPage pdPage) {
        final List<Block> images = new ArrayList<>();
        final float height = pdPage.getMediaBox().getHeight();
        final int[] draws = {0};
        PDFStreamEngine engine = new PDFStreamEngine() {
            {
                addOperator(new Concatenate());
                addOperator(new SetMatrix());
                addOperator(new Save());
                addOperator(new Restore());
            }

            @Override
            protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                if (isDraw(operator)) draws[0]++;
                if ("Do".equals(operator.getName()) && !operands.isEmpty() && operands.get(0) instanceof COSName
                        && getResources().getXObject((COSName) operands.get(0)) instanceof PDImageXObject) {
                    Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                    Block image = new Block();
                    float a = m.getValue(0, 0), b = m.getValue(0, 1), c = m.getValue(1, 0), d = m.getValue(1, 1);
                    float e = m.getValue(2, 0), f = m.getValue(2, 1);
                    place(image, new float[]{a, -b, -c, d, c + e, height - d - f});
                    image.imageOrder = images.size();
                    image.drawn = draws[0];
                    image.picture = (PDImageXObject) getResources().getXObject((COSName) operands.get(0));
                    images.add(image);
                    return;
                }
                super.processOperator(operator, operands);
            }
        };
        try {
            engine.processPage(pdPage);
        } catch (IOException ignored) {
            // An unreadable content stream lists no images.
        }
        return images;
    }

    public static int blockCount(long handle) {
        return blocks(handle).size();
    }

    public static String blockText(long handle, int block) {
        List<Block> blocks = blocks(handle);
        return block < 0 || block >= blocks.size() ? "" : blocks.get(block).text.toString();
    }

    /** left, top, right, bottom. */
    public static float[] blockBounds(long handle, int block) {
        List<Block> blocks = blocks(handle);
        if (block < 0 || block >= blocks.size()) return null;
        Block b = blocks.get(block);
        return new float[]{b.left, b.top, b.right, b.bottom};
    }

    /**
     * The 15 block facts EzPdfEditorEngine.createTextBlock reads: 0 text, one line, not wrapped,
     * horizontal, unlocked, font id 0, bold/italic bits, no underline or strike-out, black, size
     * and line height (1.2 sizes unless set) in thousandths, the alignment set, no image.
     */
    public static int[] blockMeta(long handle, int block) {
        List<Block> blocks = blocks(handle);
        if (block < 0 || block >= blocks.size()) return null;
        Block b = blocks.get(block);
        if (b.imageMatrix != null) {
            // An image: entry 0 is 1 and entry 13 its object index (its place among the blocks).
            return new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, block, 0};
        }
        int size = Math.round(b.size * 1000f);
        return new int[]{0, 1, 0, 0, 0, 0, (b.bold ? 1 : 0) | (b.italic ? 2 : 0), 0, 0, 0xFF000000,
                size, b.lineHeight > 0 ? Math.round(b.lineHeight * 1000f) : Math.round(size * 1.2f), b.alignment,
                -1, 0};
    }

    /** An image block's matrix (a, b, c, d, e, f), or null for a text block. */
    public static float[] imageMatrix(long handle, int block) {
        List<Block> blocks = blocks(handle);
        return block < 0 || block >= blocks.size() ? null : blocks.get(block).imageMatrix;
    }

    /** An image block's clip as EzPdfEditorEngine.readImageInfo reads it, or null without one. */
    public static float[] imageClip(long handle, int block) {
        List<Block> blocks = blocks(handle);
        return block < 0 || block >= blocks.size() ? null : blocks.get(block).clip;
    }

    /**
     * Keeps the clip of image block {@code block}: shape code (0 removes it), frame, pivot,
     * rotation and the six matrix values, as one undo step; the image is drawn clipped to the
     * frame on save. False for a text block or a short matrix.
     */
    public static boolean setImageClip(long handle, int block, int shape, float left, float top, float right,
            float bottom, float pivotX, float pivotY, int rotation, float[] matrix) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix == null
                || matrix == null || matrix.length < 6) {
            if (page != null) page.lastError = "setImageClip invalid image block";
            return false;
        }
        change(page, blocks.get(block));
        blocks.get(block).clip = shape == 0 ? null : new float[]{1f, shape, left, top, right, bottom,
                pivotX, pivotY, rotation, matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]};
        page.lastError = "";
        return true;
    }

    /**
     * Turns image block {@code block} a quarter turn about its centre, clockwise or not, as one
     * undo step; drawn so on save. False for a text block.
     */
    public static boolean rotateImage(long handle, int block, boolean clockwise) {
        Block b = image(handle, block, "rotateImage");
        if (b == null) return false;
        float[] m = b.imageMatrix;
        float cx = m[4] + (m[0] + m[2]) / 2, cy = m[5] + (m[1] + m[3]) / 2;
        // In top-left page space a clockwise quarter turn takes (x, y) to (-y, x).
        float[] t = clockwise ? new float[]{-m[1], m[0], -m[3], m[2]} : new float[]{m[1], -m[0], m[3], -m[2]};
        place(b, new float[]{t[0], t[1], t[2], t[3], cx - (t[0] + t[2]) / 2, cy - (t[1] + t[3]) / 2});
        return true;
    }

    /**
     * Sets image block {@code block}'s matrix (a, b, c, d, e, f) as one undo step, its clip moving
     * with it; drawn so on save.
     */
    public static boolean setImageMatrix(long handle, int block, float[] matrix) {
        Block b = image(handle, block, "setImageMatrix");
        if (b == null) return false;
        if (b.clip != null) b.clip = follow(b.clip, b.imageMatrix, matrix);
        place(b, Arrays.copyOf(matrix, 6));
        return true;
    }

    /** Clip {@code clip} as its image goes from matrix {@code from} to {@code to}: frame, pivot and matrix map so. */
    private static float[] follow(float[] clip, float[] from, float[] to) {
        android.graphics.Matrix move = new android.graphics.Matrix(), m = new android.graphics.Matrix();
        m.setValues(new float[]{from[0], from[2], from[4], from[1], from[3], from[5], 0f, 0f, 1f});
        m.invert(move);
        m.setValues(new float[]{to[0], to[2], to[4], to[1], to[3], to[5], 0f, 0f, 1f});
        move.postConcat(m);
        android.graphics.RectF frame = new android.graphics.RectF(clip[2], clip[3], clip[4], clip[5]);
        move.mapRect(frame);
        float[] pivot = {clip[6], clip[7]}, v = new float[9];
        move.mapPoints(pivot);
        m.setValues(new float[]{clip[9], clip[11], clip[13], clip[10], clip[12], clip[14], 0f, 0f, 1f});
        m.postConcat(move);
        m.getValues(v);
        return new float[]{1f, clip[1], frame.left, frame.top, frame.right, frame.bottom, pivot[0], pivot[1], clip[8],
                v[0], v[3], v[1], v[4], v[2], v[5]};
    }

    /**
     * Puts the picture in {@code data} (JPEG, PNG, GIF, BMP, TIFF) in place of image block
     * {@code block}'s, in its box, as one undo step. False for a text block or no picture.
     */
    public static boolean replaceImage(long handle, int block, byte[] data) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        PDImageXObject picture;
        try {
            picture = document == null ? null : PDImageXObject.createFromByteArray(document, data, "image");
        } catch (IOException | RuntimeException e) {
            page.lastError = "replaceImage could not read the picture: " + e.getMessage();
            return false;
        }
        Block b = picture == null ? null : image(handle, block, "replaceImage");
        if (b == null) return false;
        b.picture = picture;
        return true;
    }

    /** The page's blocks in drawing order (back first); those drawn later lie over the others. */
    public static int[] orderedBlocks(long handle) {
        List<Block> blocks = blocks(handle);
        return java.util.stream.IntStream.range(0, blocks.size()).boxed()
                .sorted(java.util.Comparator.comparingDouble(i -> blocks.get(i).drawn))
                .mapToInt(Integer::intValue).toArray();
    }

    /** Block {@code block}'s place in the drawing order, or -1. */
    public static int blockOrderIndex(long handle, int block) {
        int[] order = orderedBlocks(handle);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == block) return i;
        }
        return -1;
    }

    /**
     * Moves block {@code block} to place {@code index} of the drawing order as one undo step. On
     * save it is drawn before the page's content at place 0, else after it, followed by the blocks
     * above it.
     */
    public static boolean moveBlockToOrderIndex(long handle, int block, int index) {
        Page page = PAGES.get(handle);
        List<Integer> order = new ArrayList<>();
        for (int i : orderedBlocks(handle)) order.add(i);
        if (page == null || !order.remove(Integer.valueOf(block))) {
            if (page != null) page.lastError = "moveBlockToOrderIndex invalid block";
            return false;
        }
        int to = Math.max(0, Math.min(index, order.size()));
        order.add(to, block);
        remember(page);
        for (int i = 0; i < order.size(); i++) {
            Block b = page.blocks.get(order.get(i));
            b.drawn = i;
            b.restacked |= i == to || to > 0 && i > to;
        }
        page.lastError = "";
        return true;
    }

    /** Image block {@code block}, its page kept as an undo step before it changes; null (lastError set) if none. */
    private static Block image(long handle, int block, String operation) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (page == null || block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix == null) {
            if (page != null) page.lastError = operation + " invalid image block";
            return null;
        }
        change(page, blocks.get(block));
        page.lastError = "";
        return blocks.get(block);
    }

    /** Keeps the page as an undo step before image {@code b} changes, and the matrix the page draws b with. */
    private static void change(Page page, Block b) {
        remember(page);
        if (b.drawnMatrix == null) b.drawnMatrix = b.imageMatrix;
    }

    /** Gives image {@code b} matrix {@code m} and the bounds of its unit square through it. */
    private static void place(Block b, float[] m) {
        b.imageMatrix = m;
        float[] xs = {m[4], m[0] + m[4], m[2] + m[4], m[0] + m[2] + m[4]};
        float[] ys = {m[5], m[1] + m[5], m[3] + m[5], m[1] + m[3] + m[5]};
        b.left = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
        b.right = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
        b.top = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
        b.bottom = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
    }

    /**
     * Gives the images read back after a save ({@code saved}) the clips they had before it: the
     * page draws a clip but reads none back. The images kept stand in the drawing order they had.
     */
    private static void keepClips(List<Block> before, List<Block> saved) {
        List<Block> images = new ArrayList<>();
        for (Block b : before == null ? new ArrayList<Block>() : before) {
            if (b.imageMatrix != null) images.add(b);
        }
        images.sort(java.util.Comparator.comparingDouble(b -> b.drawn));
        int i = 0;
        for (Block b : saved) {
            if (b.imageMatrix != null && i < images.size()) b.clip = images.get(i++).clip;
        }
    }

    /** A shown text or a drawn XObject: one step of the page's drawing order. */
    private static boolean isDraw(Operator operator) {
        return Arrays.asList("Do", "Tj", "TJ", "'", "\"").contains(operator.getName());
    }

    /**
     * Writes the changed images and the moved blocks into the page content (after the moved
     * blocks left it): a changed image's draw in place, with its matrix, picture and clip; a moved
     * block before the content when it went behind every other, else after it.
     */
    private static void redraw(Page page, PDDocument document, PDPage pdPage) throws IOException {
        List<Block> blocks = page.blocks;
        List<Block> kept = new ArrayList<>();
        List<Block> moved = new ArrayList<>();
        float back = Float.MAX_VALUE;
        boolean changed = false;
        for (Block b : blocks == null ? new ArrayList<Block>() : blocks) {
            if (b.restacked) {
                moved.add(b);
                continue;
            }
            back = Math.min(back, b.drawn);
            if (b.imageMatrix != null) kept.add(b);
            changed |= b.drawnMatrix != null;
        }
        if (moved.isEmpty() && !changed) return;
        kept.sort(java.util.Comparator.comparingInt(b -> b.imageOrder));
        moved.sort(java.util.Comparator.comparingDouble(b -> b.drawn));
        List<Object> tokens = new ArrayList<>();
        List<Block> after = new ArrayList<>();
        for (Block b : moved) {
            if (b.drawn < back) draw(page, document, pdPage, b, null, tokens);
            else after.add(b);
        }
        // The content's own state changes end before the blocks drawn after it.
        if (!after.isEmpty()) tokens.add(Operator.getOperator("q"));
        org.apache.pdfbox.pdfparser.PDFStreamParser parser = new org.apache.pdfbox.pdfparser.PDFStreamParser(pdPage);
        parser.parse();
        int image = 0;
        for (Object token : parser.getTokens()) {
            Object last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
            if (token instanceof Operator && "Do".equals(((Operator) token).getName()) && last instanceof COSName
                    && pdPage.getResources().isImageXObject((COSName) last) && image++ < kept.size()
                    && kept.get(image - 1).drawnMatrix != null) {
                tokens.remove(tokens.size() - 1);
                // The clip it was drawn in (in its q) goes: the new draw brings its own.
                for (int i = tokens.size() - 1; i >= 0 && tokens.get(i) != Operator.getOperator("q"); i--) {
                    if (tokens.get(i) == Operator.getOperator("W")) tokens.remove(i);
                }
                draw(page, document, pdPage, kept.get(image - 1), kept.get(image - 1).drawnMatrix, tokens);
                continue;
            }
            tokens.add(token);
        }
        if (!after.isEmpty()) tokens.add(Operator.getOperator("Q"));
        for (Block b : after) draw(page, document, pdPage, b, null, tokens);
        PDStream contents = new PDStream(document);
        try (java.io.OutputStream out = contents.createOutputStream(COSName.FLATE_DECODE)) {
            new org.apache.pdfbox.pdfwriter.ContentStreamWriter(out).writeTokens(tokens);
        }
        pdPage.setContents(contents);
    }

    /**
     * Adds the tokens drawing block {@code b} inside q/Q: an image in its matrix and clip, where
     * {@code under} (a top-left matrix) is in force or page space for null; text as saved edits are.
     */
    private static void draw(Page page, PDDocument document, PDPage pdPage, Block b, float[] under, List<Object> out)
            throws IOException {
        float height = pdPage.getMediaBox().getHeight();
        out.add(Operator.getOperator("q"));
        if (b.imageMatrix == null) {
            // Written by drawText into a stream on the page's resources, whose tokens are added.
            org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream form =
                    new org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream(document);
            form.setResources(pdPage.getResources());
            java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
            try (PDPageContentStream shown = new PDPageContentStream(document, form, text)) {
                drawText(page, shown, insert(b), height);
            }
            org.apache.pdfbox.pdfparser.PDFStreamParser parser =
                    new org.apache.pdfbox.pdfparser.PDFStreamParser(text.toByteArray());
            parser.parse();
            out.addAll(parser.getTokens());
        } else {
            if (under != null) {
                float[] u = pdf(under, height);
                float det = u[0] * u[3] - u[1] * u[2];
                numbers(out, u[3] / det, -u[1] / det, -u[2] / det, u[0] / det, (u[2] * u[5] - u[3] * u[4]) / det,
                        (u[1] * u[4] - u[0] * u[5]) / det);
                out.add(Operator.getOperator("cm"));
            }
            if (b.clip != null) clipPath(b.clip, height, out);
            numbers(out, pdf(b.imageMatrix, height));
            out.add(Operator.getOperator("cm"));
            out.add(pdPage.getResources().add(b.picture));
            out.add(Operator.getOperator("Do"));
        }
        out.add(Operator.getOperator("Q"));
    }

    /**
     * Adds the clip path of an image's clip (shape 1 its frame, 2 the ellipse in it; turned by its
     * rotation in degrees about its pivot), in PDF page space, and W n.
     */
    private static void clipPath(float[] clip, float height, List<Object> out) {
        float l = clip[2], t = clip[3], r = clip[4], bottom = clip[5];
        float cx = (l + r) / 2, cy = (t + bottom) / 2, rx = (r - l) / 2, ry = (bottom - t) / 2, k = 0.5523f;
        float[] p = clip[1] == 2
                ? new float[]{r, cy, r, cy + k * ry, cx + k * rx, bottom, cx, bottom, cx - k * rx, bottom,
                        l, cy + k * ry, l, cy, l, cy - k * ry, cx - k * rx, t, cx, t, cx + k * rx, t,
                        r, cy - k * ry, r, cy}
                : new float[]{l, t, r, t, r, bottom, l, bottom};
        double turn = Math.toRadians(clip[8]);
        float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
        for (int i = 0; i < p.length; i += 2) {
            float x = p[i] - clip[6], y = p[i + 1] - clip[7];
            p[i] = clip[6] + x * cos - y * sin;
            p[i + 1] = height - (clip[7] + x * sin + y * cos);
        }
        numbers(out, p[0], p[1]);
        out.add(Operator.getOperator("m"));
        // A curve takes three points, a line one.
        int step = clip[1] == 2 ? 6 : 2;
        for (int i = 2; i < p.length; i += step) {
            numbers(out, Arrays.copyOfRange(p, i, i + step));
            out.add(Operator.getOperator(step == 6 ? "c" : "l"));
        }
        out.add(Operator.getOperator("h"));
        out.add(Operator.getOperator("W"));
        out.add(Operator.getOperator("n"));
    }

    /** A top-left matrix (a, b, c, d, e, f) as PDF page space takes it. */
    private static float[] pdf(float[] m, float height) {
        return new float[]{m[0], -m[1], -m[2], m[3], m[4] + m[2], height - m[3] - m[5]};
    }

    private static void numbers(List<Object> out, float... values) {
        for (float v : values) out.add(new org.apache.pdfbox.cos.COSFloat(v));
    }

    /**
     * Takes block {@code block} off the page's block list; its glyphs (or its image) leave the page
     * content when the page saves. False for a block out of range.
     */
    public static boolean deleteBlock(long handle, int block) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (page == null || block < 0 || block >= blocks.size()) {
            if (page != null) page.lastError = "deleteBlock invalid block";
            return false;
        }
        remember(page);
        page.deleted.add(blocks.remove(block));
        page.lastError = "";
        return true;
    }

    /**
     * Copies text block {@code block} (dx, dy) points from it, as one undo step: the copy, in the
     * block's text and style, is drawn on save. The copy's index after the blocks and the inserts
     * pending, or -1 for an image or a block out of range.
     */
    public static int duplicateBlock(long handle, int block, float dx, float dy) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (page == null) return -1;
        if (block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix != null) {
            page.lastError = "duplicateBlock invalid text block";
            return -1;
        }
        Block b = blocks.get(block);
        remember(page);
        Insert copy = new Insert(b.left + dx, b.top + dy, b.text.toString(), b.newSize > 0 ? b.newSize : b.size,
                b.newColor, b.bold, b.italic, helvetica((b.bold ? 1 : 0) | (b.italic ? 2 : 0)));
        copy.styles = b.styles == null ? null : b.styles.toString();
        page.pending.add(copy);
        page.lastError = "";
        return blocks.size() + page.pending.size() - 1;
    }

    /** Moves text block {@code block} by (dx, dy) points as one undo step; it is drawn there on save. */
    public static boolean translateBlock(long handle, int block, float dx, float dy) {
        Block b = moving(handle, block, "translateBlock");
        if (b == null) return false;
        b.left += dx;
        b.right += dx;
        b.top += dy;
        b.bottom += dy;
        return true;
    }

    /**
     * Gives text block {@code block} the bounds (left, top, right, bottom) as one undo step: on save
     * its text starts at their top left, its size scaled by the smaller of the width's and the
     * height's change, so it fills the box as the editor stretches the block while a handle is
     * dragged, without leaving it (a new place alone keeps the size).
     */
    public static boolean setBlockBounds(long handle, int block, float left, float top, float right, float bottom) {
        Block b = moving(handle, block, "setBlockBounds");
        if (b == null) return false;
        float scale = Math.min((right - left) / (b.right - b.left), (bottom - top) / (b.bottom - b.top));
        if (scale > 0f && !Float.isInfinite(scale)) {
            b.newSize = Math.round((b.newSize > 0 ? b.newSize : b.size) * scale * 100f) / 100f;
        }
        b.left = left;
        b.top = top;
        b.right = right;
        b.bottom = bottom;
        return true;
    }

    /**
     * The blocks read back after a save in the order the page had them before it, as the editor
     * holds them by index (a line moved below another keeps its index): each earlier block takes
     * the one read at its top left (within a point), of its kind; one not read there (its text set
     * another way on its line) the first of its kind left in reading order; the rest (new ones, a
     * duplicate) follow in reading order.
     */
    private static List<Block> keptOrder(List<Block> before, List<Block> read) {
        List<Block> rest = new ArrayList<>(read);
        Block[] kept = new Block[before == null ? 0 : before.size()];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < kept.length; i++) {
                Block b = before.get(i);
                for (int j = 0; kept[i] == null && j < rest.size(); j++) {
                    Block r = rest.get(j);
                    if ((r.imageMatrix == null) == (b.imageMatrix == null) && (pass == 1
                            || Math.abs(r.left - b.left) < 1f && Math.abs(r.top - b.top) < 1f)) {
                        kept[i] = rest.remove(j);
                    }
                }
            }
        }
        List<Block> blocks = new ArrayList<>();
        for (Block b : kept) {
            if (b != null) blocks.add(b);
        }
        blocks.addAll(rest);
        return blocks;
    }

    /**
     * Text block {@code block}, kept as an undo step and marked to be redrawn, with the place its
     * saved glyphs stand in kept for them to leave the content on save; null (with lastError) for an
     * image or a block out of range.
     */
    private static Block moving(long handle, int block, String what) {
        Block b = blockToChange(handle, block, what);
        if (b == null) return null;
        // Half a size under the top to 0.4 sizes over the bottom: the glyphs of a copy drawn a
        // few points off (Duplicate) stay.
        if (b.from == null) b.from = new float[]{b.left, b.top + b.size / 2f, b.right, b.bottom - b.size * 0.4f};
        return b;
    }

    /**
     * Takes the old glyphs of edited and deleted text blocks (their bounds, or a moved one's saved
     * place, a point's margin around) and the deleted images out of the page content.
     */
    private static void eraseEdited(PDDocument document, PDPage pdPage, List<Block> edited, List<Block> deleted)
            throws IOException {
        List<org.apache.pdfbox.pdmodel.common.PDRectangle> areas = new ArrayList<>();
        List<Integer> images = new ArrayList<>();
        List<Block> all = new ArrayList<>(edited);
        all.addAll(deleted);
        for (Block b : all) {
            if (b.imageMatrix != null) {
                images.add(b.imageOrder);
            } else {
                // Blocks are measured on the unturned page, as the text stripper reads it.
                float height = pdPage.getMediaBox().getHeight();
                float[] at = b.from != null ? b.from : new float[]{b.left, b.top, b.right, b.bottom};
                areas.add(new org.apache.pdfbox.pdmodel.common.PDRectangle(at[0] - 1, height - at[3] - 1,
                        at[2] - at[0] + 2, at[3] - at[1] + 2));
            }
        }
        PdfTextEraser.erase(document, pdPage, areas);
        PdfTextEraser.removeImages(document, pdPage, images);
    }

    /**
     * Opens a text edit on text block {@code block} with the caret at code point {@code caret} (its
     * end when out of the text). False for an image or a block out of range.
     */
    public static boolean beginTextEdit(long handle, int block, int caret) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (page == null) return false;
        if (block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix != null) {
            page.lastError = "beginTextEdit invalid text block";
            return false;
        }
        page.active = blocks.get(block);
        String text = page.active.text.toString();
        int count = text.codePointCount(0, text.length());
        page.caret = caret < 0 || caret > count ? count : caret;
        page.lastError = "";
        return true;
    }

    /** The caret of the open text edit (code points), or -1 without one. */
    public static int caretIndex(long handle) {
        Page page = PAGES.get(handle);
        return page == null || page.active == null ? -1 : page.caret;
    }

    /** Moves the caret of the open text edit to code point {@code index}; false out of its text. */
    public static boolean setActiveCaret(long handle, int index) {
        Page page = PAGES.get(handle);
        if (page == null || page.active == null) return false;
        String text = page.active.text.toString();
        if (index < 0 || index > text.codePointCount(0, text.length())) {
            page.lastError = "setActiveCaret bad index";
            return false;
        }
        page.caret = index;
        page.lastError = "";
        return true;
    }

    /** Types code points {@code ucs} at the caret of the open text edit; the caret follows them. */
    public static boolean inputUcs(long handle, int[] ucs) {
        Page page = PAGES.get(handle);
        return page != null && edit(page, page.caret, page.caret, ucs);
    }

    /** Breaks the line at the caret: the text after it is drawn a line below when the page saves. */
    public static boolean newline(long handle) {
        Page page = PAGES.get(handle);
        return page != null && edit(page, page.caret, page.caret, new int[]{'\n'});
    }

    /** Deletes the character before the caret (backspace); false at the start of the text. */
    public static boolean deleteChar(long handle) {
        Page page = PAGES.get(handle);
        if (page == null) return false;
        if (page.active != null && page.caret == 0) {
            page.lastError = "deleteChar at the start of the text";
            return false;
        }
        return edit(page, page.caret - 1, page.caret, new int[0]);
    }

    public static void endTextEdit(long handle) {
        Page page = PAGES.get(handle);
        if (page != null) page.active = null;
    }

    /**
     * Replaces code points start to end of the active block's text with ucs; the line is
     * rewritten in the page content when it saves.
     */
    public static boolean replaceActiveRange(long handle, int start, int end, int[] ucs) {
        Page page = PAGES.get(handle);
        return page != null && edit(page, start, end, ucs);
    }

    /**
     * Replaces code points start to end of the active block's text with ucs as one undo step and
     * puts the caret after them; false (with lastError) without a text edit, for a range outside
     * the text or for a character Helvetica lacks ("no glyph for U+XXXX").
     */
    private static boolean edit(Page page, int start, int end, int[] ucs) {
        Block b = page.active;
        String old = b == null ? "" : b.text.toString();
        int count = old.codePointCount(0, old.length());
        if (b == null || start < 0 || start > end || end > count) {
            page.lastError = b == null ? "replaceActiveRange without a text edit" : "replaceActiveRange bad range";
            return false;
        }
        int[] added = ucs == null ? new int[0] : ucs;
        String text = old.substring(0, old.offsetByCodePoints(0, start))
                + new String(added, 0, added.length)
                + old.substring(old.offsetByCodePoints(0, end));
        int missing = missingGlyph(PDType1Font.HELVETICA, text);
        if (missing >= 0) {
            page.lastError = "no glyph for U+" + String.format("%04X", missing);
            return false;
        }
        remember(page);
        if (b.styles == null && page.overrideSet != 0 && added.length > 0) {
            b.styles = new StringBuilder(String.valueOf((char) ((b.bold ? 1 : 0) | (b.italic ? 2 : 0)))
                    .repeat(old.length()));
        }
        if (b.styles != null) {
            // New characters take the style of the one before them (the first one's at the start),
            // with the style set at the caret over it.
            int from = old.offsetByCodePoints(0, start);
            char style = b.styles.length() == 0 ? (char) ((b.bold ? 1 : 0) | (b.italic ? 2 : 0))
                    : b.styles.charAt(Math.max(0, from - 1));
            style = (char) (style & ~page.overrideSet | page.overrideValue & page.overrideSet);
            int length = text.length() - old.length() + old.offsetByCodePoints(0, end) - from;
            b.styles.replace(from, old.offsetByCodePoints(0, end), String.valueOf(style).repeat(length));
        }
        b.text.setLength(0);
        b.text.append(text);
        b.edited = true;
        page.caret = start + added.length;
        page.lastError = "";
        return true;
    }

    /**
     * Sets the alignment of text block {@code block}'s lines in its box (0 left, 1 centre, 2 right,
     * 3 justify), written so on save, as one undo step.
     */
    public static boolean setBlockAlignment(long handle, int block, int alignment) {
        Block b = blockToChange(handle, block, "setBlockAlignment");
        if (b != null) b.alignment = alignment;
        return b != null;
    }

    /**
     * Sets the list style of text block {@code block} (0 none, 1 bullet, 2 numbered): on save each
     * of its lines begins with its mark, as one undo step.
     */
    public static boolean setBlockList(long handle, int block, int style) {
        Block b = blockToChange(handle, block, "setBlockList");
        if (b != null) b.list = style;
        return b != null;
    }

    /** Sets the distance between the baselines of text block {@code block}'s lines, as one undo step. */
    public static boolean setBlockLineHeight(long handle, int block, float lineHeight) {
        Block b = blockToChange(handle, block, "setBlockLineHeight");
        if (b != null) b.lineHeight = lineHeight;
        return b != null;
    }

    /**
     * Text block {@code block} about to take a block-wide setting: the page is kept as an undo
     * step and the block marked to be rewritten on save. Null (lastError naming {@code what}) for
     * an image or a block out of range.
     */
    private static Block blockToChange(long handle, int block, String what) {
        List<Block> blocks = blocks(handle);
        Page page = PAGES.get(handle);
        if (page == null) return null;
        if (block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix != null) {
            page.lastError = what + " invalid text block";
            return null;
        }
        remember(page);
        page.lastError = "";
        blocks.get(block).edited = true;
        return blocks.get(block);
    }

    /**
     * Starts line {@code i} of an insert's text (the insert's text from {@code at} on): its
     * baseline one size below the top and one line height (1.2 sizes unless its block sets one)
     * below the line before. An inserted text's line starts at its left; an edited block's line
     * is placed in the block's box (its left to its right) by the block's alignment, a justified
     * line but the last spread to both edges by word spacing, and begins with its list mark. The
     * point (x, baseline) the line's own text starts at.
     */
    private static float[] placeLine(Page page, PDPageContentStream out, Insert insert, String[] lines, int i,
            int at, float height) throws IOException {
        Block b = insert.block;
        float step = b != null && b.lineHeight > 0 ? b.lineHeight : 1.2f * insert.size;
        String mark = b == null || b.list == 0 ? "" : b.list == 1 ? "\u2022 " : (i + 1) + ". ";
        float markWidth = insert.font.getStringWidth(mark) / 1000f * insert.size;
        float free = b == null ? 0f : b.right - insert.left - lineWidth(page, insert, lines[i], at) - markWidth;
        int alignment = b == null ? 0 : b.alignment;
        float x = insert.left + Math.max(0f, alignment == 1 ? free / 2 : alignment == 2 ? free : 0f);
        float y = height - insert.top - insert.size - step * i;
        out.newLineAtOffset(x, y);
        if (alignment == 3) {
            int spaces = (mark + lines[i]).length() - (mark + lines[i]).replace(" ", "").length();
            out.setWordSpacing(i < lines.length - 1 && spaces > 0 && free > 0 ? free / spaces : 0f);
        }
        if (!mark.isEmpty()) out.showText(mark);
        return new float[]{x + markWidth, y};
    }

    /**
     * Keeps each text block one block in the page's text as read back after a save (a box set
     * wider than its text, a bold word, stay so), though its lines may no longer share a left edge
     * or stand 1.2 sizes apart: the saved lines at its lines' places (the first at its top, each next
     * a line height lower) join the first, which takes the block's box, text (list marks aside),
     * styles and layout. The page's blocks thus keep their indexes, which the editor holds across
     * saves, and a later save draws the block alike.
     */
    private static void keepLayout(List<Block> blocks, List<Block> saved) {
        if (blocks == null) return;
        for (Block b : blocks) {
            if (b.imageMatrix != null) continue;
            float step = b.lineHeight > 0 ? b.lineHeight : 1.2f * (b.newSize > 0 ? b.newSize : b.size);
            Block first = null;
            for (int i = 0, lines = b.text.toString().split("\n", -1).length; i < lines; i++) {
                for (Block s : new ArrayList<>(saved)) {
                    if (s.imageMatrix != null || s == first || Math.abs(s.top - b.top - step * i) > 0.5f) continue;
                    if (first == null) {
                        first = s;
                    } else {
                        first.left = Math.min(first.left, s.left);
                        first.right = Math.max(first.right, s.right);
                        first.bottom = Math.max(first.bottom, s.bottom);
                        saved.remove(s);
                    }
                }
            }
            if (first == null) continue;
            first.left = Math.min(first.left, b.left);
            first.right = Math.max(first.right, b.right);
            first.text.setLength(0);
            first.text.append(b.text);
            first.styles = b.styles == null ? null : new StringBuilder(b.styles);
            first.alignment = b.alignment;
            first.list = b.list;
            first.lineHeight = b.lineHeight;
        }
    }

    /**
     * The width of one line of an insert's text (the insert's text from {@code at} on),
     * each character in its face, as showRun draws it.
     */
    private static float lineWidth(Page page, Insert insert, String line, int at) throws IOException {
        float width = 0f;
        for (int i = 0; i < line.length(); i++) {
            String one = line.substring(i, i + 1);
            PDFont font = insert.styles == null ? insert.font : face(page, insert.styles.charAt(at + i));
            if (missingGlyph(font, one) >= 0) font = helvetica(insert.styles.charAt(at + i));
            width += font.getStringWidth(one) / 1000f * insert.size;
        }
        return width;
    }

    /**
     * Sets the attributes of {@code mask} (size 1, colour 2, font 4, bold 8, italic 0x10, underline
     * 0x20, strike-out 0x40) on code points start to end of the block, written so on save, as one
     * undo step: font, bold, italic, underline and strike-out on that range (an end past the text
     * reaches its end), size and colour on the whole block.
     */
    public static boolean setRangeStyle(long handle, int block, int start, int end, int mask, float size, int color,
            int fontId, int flags) {
        Block b = blockToChange(handle, block, "setRangeStyle");
        if (b == null) return false;
        if ((mask & 1) != 0 && size > 0) b.newSize = size;
        if ((mask & 2) != 0) b.newColor = color;
        String text = b.text.toString();
        int count = text.codePointCount(0, text.length());
        int from = text.offsetByCodePoints(0, Math.max(0, Math.min(start, count)));
        int to = text.offsetByCodePoints(0, Math.max(0, Math.min(end, count)));
        int set = styleBits(mask);
        int value = styleValue(fontId, flags);
        if (b.styles == null && set != 0 && (from > 0 || to < text.length() || (set & ~3) != 0)) {
            char style = (char) ((b.bold ? 1 : 0) | (b.italic ? 2 : 0));
            b.styles = new StringBuilder(String.valueOf(style).repeat(text.length()));
        }
        for (int i = from; b.styles != null && i < to; i++) {
            b.styles.setCharAt(i, (char) (b.styles.charAt(i) & ~set | value & set));
        }
        if (from == 0 && to == text.length()) {
            b.bold = (mask & 8) != 0 ? (flags & 1) != 0 : b.bold;
            b.italic = (mask & 0x10) != 0 ? (flags & 2) != 0 : b.italic;
        }
        return true;
    }

    /** The bits of Block.styles that a style change's {@code mask} sets (the font id's twelve for mask 4). */
    private static int styleBits(int mask) {
        return (mask >> 3) & 0xF | ((mask & 4) != 0 ? 0xFFF0 : 0);
    }

    /** A char of Block.styles: bold 1, italic 2, underline 4, strike-out 8 and the font id from bit 4. */
    private static int styleValue(int fontId, int flags) {
        return flags & 0xF | (Math.max(0, fontId) & 0xFFF) << 4;
    }

    /**
     * Sets the attributes of {@code mask} (as setRangeStyle's: font, bold, italic, underline and
     * strike-out; size and colour stay whole-block) on the text typed at the caret from now on,
     * until cleared; no undo step, as nothing on the page changes.
     */
    public static boolean setInsertStyleOverride(long handle, int mask, int fontId, int flags) {
        Page page = PAGES.get(handle);
        if (page == null) return false;
        page.overrideSet = styleBits(mask);
        page.overrideValue = styleValue(fontId, flags);
        page.lastError = "";
        return true;
    }

    /** Text typed at the caret takes the style of the character before it again. */
    public static void clearInsertStyleOverride(long handle) {
        Page page = PAGES.get(handle);
        if (page != null) page.overrideSet = 0;
    }

    /**
     * Shows {@code run} at x in the face of {@code style} (Block.styles' bits) and keeps the rects
     * of its underline and strike-out in {@code marks}, drawn once the text object ends; the x
     * after the run.
     */
    private static float showRun(Page page, PDPageContentStream out, String run, int style, float size, float x,
            float y, List<float[]> marks) throws IOException {
        PDFont font = face(page, style);
        if (missingGlyph(font, run) >= 0) font = helvetica(style);
        out.setFont(font, size);
        out.showText(run);
        float width = font.getStringWidth(run) / 1000f * size;
        if ((style & 4) != 0) marks.add(new float[]{x, y - 0.15f * size, width, 0.05f * size});
        if ((style & 8) != 0) marks.add(new float[]{x, y + 0.25f * size, width, 0.05f * size});
        return x + width;
    }

    /**
     * The face of a style's font id (from bit 4): the font the app added under that id, else the
     * standard family of the editor's generic ids (1 serif: Times, 2 monospace: Courier, any
     * other Helvetica) in the style's bold (1) and italic (2).
     */
    private static PDFont face(Page page, int style) {
        int id = style >> 4;
        PDFont added = page.fontsById.get(id);
        if (added != null) return added;
        PDFont[] faces = id == 1
                ? new PDFont[]{PDType1Font.TIMES_ROMAN, PDType1Font.TIMES_BOLD, PDType1Font.TIMES_ITALIC,
                        PDType1Font.TIMES_BOLD_ITALIC}
                : id == 2 ? new PDFont[]{PDType1Font.COURIER, PDType1Font.COURIER_BOLD, PDType1Font.COURIER_OBLIQUE,
                        PDType1Font.COURIER_BOLD_OBLIQUE} : null;
        return faces == null ? helvetica(style) : faces[style & 3];
    }

    /**
     * Queues the picture in the file at path to be drawn into rect (left, top, right, bottom) on
     * save; the new block's index, or -1 when the file is no image PDFBox reads. The picture is
     * told by its content (JPEG, PNG, GIF, BMP, TIFF), not by its name: the viewer hands over a
     * copy named ".img".
     */
    public static int insertImage(long handle, String path, float[] rect) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null || rect == null || rect.length < 4) return -1;
        try {
            Insert insert = new Insert(Math.min(rect[0], rect[2]), Math.min(rect[1], rect[3]), "", 0f, 0, false,
                    false, null);
            insert.right = Math.max(rect[0], rect[2]);
            insert.bottom = Math.max(rect[1], rect[3]);
            insert.image = PDImageXObject.createFromByteArray(document,
                    java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), path);
            remember(page);
            page.pending.add(insert);
            page.lastError = "";
            return blocks(handle).size() + page.pending.size() - 1;
        } catch (IOException | RuntimeException e) {
            page.lastError = "insertImage could not read " + path + ": " + e.getMessage();
            return -1;
        }
    }
}
