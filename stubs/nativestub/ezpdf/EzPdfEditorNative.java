// Stand-in for the page editor of the native library libezpdf behind
// com.briteto.pdf.edit.EzPdfEditorPage (see ShadowEzPdfEditorPage): text and images inserted into a
// page, existing text runs replaced or typed into, and blocks deleted are kept as pending edits and
// written into the page's content stream by saveContent, through PDFBox, in the document EzPdfNative
// holds for the PdfCore handle (replaced or deleted text leaves the content by PdfTextEraser); each
// edit is one undo step, kept across saves.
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
 * its block), followed by its drawn images; an image's clip is kept with its block (not drawn into
 * the page). A text edit (begin at a caret, replace the active range, type, new line, delete the
 * character before the caret, style, end) rewrites a block: on save its old glyphs leave the
 * content and the new text is drawn in Helvetica at its place, a line break starting a line below;
 * bold and italic may be set on part of the text, which is then drawn in runs of one face each;
 * a deleted block's glyphs (or image) leave the content on save; an inserted image is drawn into
 * its rect on save. Every edit is one undo step: undo and redo bring back the page as it was
 * before or after it (its content as saved then and the edits pending), also after the page has
 * been saved, as the editor undoes and then saves again. A text block's lines may be aligned in its
 * box (left, centre, right, justified), begin with a list's bullet or number and stand a set line
 * height apart.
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
        /** For an edited block's text: each char's bold (1) and italic (2) bits, or null (all in font). */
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
         * Once a style is set on part of the text: one char per char of text holding its bold (1)
         * and italic (2) bits; null while the whole block takes the block's bold and italic.
         */
        StringBuilder styles;
        /** A text edit not yet saved: the line's new text, size and colour (edited true). */
        boolean edited;
        float newSize;
        int newColor = 0xFF000000;
        /** For an image: its place among the images the page draws. */
        int imageOrder = -1;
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
        for (Block b : page.blocks == null ? new ArrayList<Block>() : page.blocks) {
            if (b.edited) edited.add(b);
        }
        if (page.pending.isEmpty() && edited.isEmpty() && page.deleted.isEmpty()) {
            page.lastError = "";
            return true;
        }
        PDPage pdPage = document.getPage(page.pageIndex);
        float height = pdPage.getMediaBox().getHeight();
        try {
            eraseEdited(document, pdPage, edited, page.deleted);
        } catch (IOException | RuntimeException e) {
            page.lastError = "saveContent could not rewrite the page: " + e.getMessage();
            return false;
        }
        for (Block b : edited) {
            if (b.text.length() == 0) continue;
            Insert insert = new Insert(b.left, b.top, b.text.toString(), b.newSize > 0 ? b.newSize : b.size,
                    b.newColor, b.bold, b.italic, helvetica((b.bold ? 1 : 0) | (b.italic ? 2 : 0)));
            insert.styles = b.styles == null ? null : b.styles.toString();
            insert.block = b;
            page.pending.addFirst(insert);
        }
        try (PDPageContentStream out = new PDPageContentStream(document, pdPage,
                PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (Insert insert : page.pending) {
                if (insert.image != null) {
                    out.drawImage(insert.image, insert.left, height - insert.bottom, insert.right - insert.left,
                            insert.bottom - insert.top);
                    continue;
                }
                out.setNonStrokingColor(((insert.color >> 16) & 0xFF) / 255f,
                        ((insert.color >> 8) & 0xFF) / 255f, (insert.color & 0xFF) / 255f);
                String[] lines = insert.text.split("\n", -1);
                for (int i = 0, at = 0; i < lines.length; at += lines[i].length() + 1, i++) {
                    out.beginText();
                    out.setFont(insert.font, insert.size);
                    placeLine(out, insert, lines, i, at, height);
                    // Runs of one style follow each other: each shown run moves the text on by its width.
                    for (int from = 0, to = 0; insert.styles != null && from < lines[i].length(); from = to) {
                        char style = insert.styles.charAt(at + from);
                        while (to < lines[i].length() && insert.styles.charAt(at + to) == style) to++;
                        out.setFont(helvetica(style), insert.size);
                        out.showText(lines[i].substring(from, to));
                    }
                    if (insert.styles == null) out.showText(lines[i]);
                    out.endText();
                }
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
        List<Block> laidOut = page.blocks;
        page.blocks = null;
        List<Block> saved = blocks(handle);
        keepLayout(laidOut, saved);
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

    /** The page's saved text lines, top to bottom, read once until the next save. */
    private static List<Block> blocks(long handle) {
        Page page = PAGES.get(handle);
        PDDocument document = page == null ? null : EzPdfNative.document(page.document);
        if (document == null) return new ArrayList<>();
        if (page.blocks != null) return page.blocks;
        final List<Block> lines = new ArrayList<>();
        final Block[] current = {null};
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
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
        PDFStreamEngine engine = new PDFStreamEngine() {
            {
                addOperator(new Concatenate());
                addOperator(new SetMatrix());
                addOperator(new Save());
                addOperator(new Restore());
            }

            @Override
            protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                if ("Do".equals(operator.getName()) && !operands.isEmpty() && operands.get(0) instanceof COSName
                        && getResources().getXObject((COSName) operands.get(0)) instanceof PDImageXObject) {
                    Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                    Block image = new Block();
                    float a = m.getValue(0, 0), b = m.getValue(0, 1), c = m.getValue(1, 0), d = m.getValue(1, 1);
                    float e = m.getValue(2, 0), f = m.getValue(2, 1);
                    image.imageMatrix = new float[]{a, -b, -c, d, c + e, height - d - f};
                    float[] xs = {e, a + e, c + e, a + c + e};
                    float[] ys = {f, b + f, d + f, b + d + f};
                    for (int i = 0; i < 4; i++) {
                        image.left = Math.min(image.left, xs[i]);
                        image.right = Math.max(image.right, xs[i]);
                        image.top = Math.min(image.top, height - ys[i]);
                        image.bottom = Math.max(image.bottom, height - ys[i]);
                    }
                    image.imageOrder = images.size();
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
     * rotation and the six matrix values. False for a text block or a short matrix.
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
        blocks.get(block).clip = shape == 0 ? null : new float[]{1f, shape, left, top, right, bottom,
                pivotX, pivotY, rotation, matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]};
        page.lastError = "";
        return true;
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
     * Takes the old glyphs of edited and deleted text blocks (their bounds, a point's margin
     * around) and the deleted images out of the page content.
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
                areas.add(new org.apache.pdfbox.pdmodel.common.PDRectangle(b.left - 1, height - b.bottom - 1,
                        b.right - b.left + 2, b.bottom - b.top + 2));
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
        if (b.styles != null) {
            // New characters take the style of the one before them (the first one's at the start).
            int from = old.offsetByCodePoints(0, start);
            char style = b.styles.length() == 0 ? (char) ((b.bold ? 1 : 0) | (b.italic ? 2 : 0))
                    : b.styles.charAt(Math.max(0, from - 1));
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
     * line but the last spread to both edges by word spacing, and begins with its list mark.
     */
    private static void placeLine(PDPageContentStream out, Insert insert, String[] lines, int i, int at,
            float height) throws IOException {
        Block b = insert.block;
        float step = b != null && b.lineHeight > 0 ? b.lineHeight : 1.2f * insert.size;
        String mark = b == null || b.list == 0 ? "" : b.list == 1 ? "\u2022 " : (i + 1) + ". ";
        float free = b == null ? 0f : b.right - insert.left - lineWidth(insert, lines[i], at)
                - insert.font.getStringWidth(mark) / 1000f * insert.size;
        int alignment = b == null ? 0 : b.alignment;
        float x = insert.left + Math.max(0f, alignment == 1 ? free / 2 : alignment == 2 ? free : 0f);
        out.newLineAtOffset(x, height - insert.top - insert.size - step * i);
        if (alignment == 3) {
            int spaces = (mark + lines[i]).length() - (mark + lines[i]).replace(" ", "").length();
            out.setWordSpacing(i < lines.length - 1 && spaces > 0 && free > 0 ? free / spaces : 0f);
        }
        if (!mark.isEmpty()) out.showText(mark);
    }

    /**
     * Keeps each text block that has a layout (alignment, list or line height) one block in the
     * page's text as read back after a save, though its lines may no longer share a left edge or
     * stand 1.2 sizes apart: the saved lines at its lines' places (the first at its top, each next
     * a line height lower) join the first, which takes the block's box, text (list marks aside),
     * styles and layout. The page's blocks thus keep their indexes, which the editor holds across
     * saves, and a later save draws the block alike.
     */
    private static void keepLayout(List<Block> blocks, List<Block> saved) {
        if (blocks == null) return;
        for (Block b : blocks) {
            if (b.alignment == 0 && b.list == 0 && b.lineHeight == 0) continue;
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
     * each character in its face.
     */
    private static float lineWidth(Insert insert, String line, int at) throws IOException {
        float width = 0f;
        for (int i = 0; i < line.length(); i++) {
            PDFont font = insert.styles == null ? insert.font : helvetica(insert.styles.charAt(at + i));
            width += font.getStringWidth(line.substring(i, i + 1)) / 1000f * insert.size;
        }
        return width;
    }

    /**
     * Sets the attributes of {@code mask} (size 1, colour 2, bold 8, italic 0x10; font, underline
     * and strike-out aside) on code points start to end of the block, written so on save, as one
     * undo step: bold and italic on that range (an end past the text reaches its end), size and
     * colour on the whole block.
     */
    public static boolean setRangeStyle(long handle, int block, int start, int end, int mask, float size, int color,
            int flags) {
        List<Block> blocks = blocks(handle);
        if (block < 0 || block >= blocks.size() || blocks.get(block).imageMatrix != null) return false;
        Block b = blocks.get(block);
        remember(PAGES.get(handle));
        if ((mask & 1) != 0 && size > 0) b.newSize = size;
        if ((mask & 2) != 0) b.newColor = color;
        String text = b.text.toString();
        int count = text.codePointCount(0, text.length());
        int from = text.offsetByCodePoints(0, Math.max(0, Math.min(start, count)));
        int to = text.offsetByCodePoints(0, Math.max(0, Math.min(end, count)));
        int set = (mask >> 3) & 3;
        if (b.styles == null && set != 0 && (from > 0 || to < text.length())) {
            char style = (char) ((b.bold ? 1 : 0) | (b.italic ? 2 : 0));
            b.styles = new StringBuilder(String.valueOf(style).repeat(text.length()));
        }
        for (int i = from; b.styles != null && i < to; i++) {
            b.styles.setCharAt(i, (char) (b.styles.charAt(i) & ~set | flags & set));
        }
        if (from == 0 && to == text.length()) {
            b.bold = (mask & 8) != 0 ? (flags & 1) != 0 : b.bold;
            b.italic = (mask & 0x10) != 0 ? (flags & 2) != 0 : b.italic;
        }
        b.edited = true;
        return true;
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
