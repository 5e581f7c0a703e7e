// Stand-in for the document model inside libvdengine (the native Word engine behind
// com.sysafen.ezteditor.core.engine.VdNative), which cannot be had: one document held as an Apache
// POI XWPFDocument, with the engine's plain layout (one line per paragraph at a fixed line height,
// a fixed character pitch, pages of a fixed number of lines on the page size the document gives),
// its selection and its undo history. ShadowVdNative answers the natives from it; WordEdits does
// the edits of an OpBatch on it.
package nativestub.vdengine;

import com.sysafen.ezteditor.core.engine.DocPosition;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFieldRun;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A Word document held by the engine stand-in: POI model, plain layout, selection, undo. */
final class WordDoc {
    /** Fixed line height and character pitch of the plain layout, in document pixels (96 dpi). */
    static final float LINE_H = 24f;
    static final float CHAR_W = 8f;
    static final float GAP = 16f;
    /** The character an inline picture stands for in the text (3 UTF-8 bytes, as the app counts it). */
    static final char OBJECT = '\uFFFC';

    XWPFDocument doc;
    /** Title when the document names none: the file name without its extension. */
    final String fallbackTitle;
    /** Source format as meta's "fmt" reports it: 0 docx, 2 odt, 5 txt. */
    final int fmt;
    DocPosition anchor = new DocPosition();
    DocPosition focus = new DocPosition();
    /** The footnote a selection into the footnote area (area 3) last named, -1 when none. */
    int footnote = -1;

    private final Deque<Object[]> undo = new ArrayDeque<>();
    private final Deque<Object[]> redo = new ArrayDeque<>();
    private List<Line> lines;
    private final Map<String, float[]> cellRects = new HashMap<>();
    private int pageCount = 1;

    /** One laid-out line: a paragraph at its place on the strip. */
    static final class Line {
        final DocPosition base;
        final XWPFParagraph para;
        final IBody body;
        final float x;
        final float y;
        final float w;

        Line(DocPosition base, XWPFParagraph para, IBody body, float x, float y, float w) {
            this.base = base;
            this.para = para;
            this.body = body;
            this.x = x;
            this.y = y;
            this.w = w;
        }

        String text() {
            return paraText(para);
        }
    }

    WordDoc(XWPFDocument doc, String fallbackTitle, int fmt) {
        this.doc = doc;
        this.fallbackTitle = fallbackTitle;
        this.fmt = fmt;
        if (doc.getBodyElements().isEmpty()) doc.createParagraph();
    }

    // ---- Text of runs and paragraphs ----

    /** A run that holds an inline picture or a footnote mark and no text: one object character. */
    static boolean isPicture(XWPFRun run) {
        return !run.getEmbeddedPictures().isEmpty() && run.text().isEmpty()
                || run.getCTR().sizeOfFootnoteReferenceArray() > 0;
    }

    /** The run's text; a picture or footnote-mark run counts as one object character. */
    static String runText(XWPFRun run) {
        return isPicture(run) ? String.valueOf(OBJECT) : run.text();
    }

    static String paraText(XWPFParagraph para) {
        StringBuilder text = new StringBuilder();
        for (XWPFRun run : para.getRuns()) text.append(runText(run));
        return text.toString();
    }

    /** The char index in [text] that [byteOff] UTF-8 bytes reach, clamped to the text. */
    static int charIndex(String text, int byteOff) {
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            if (bytes >= byteOff) return i;
            int cp = text.codePointAt(i);
            bytes += new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (Character.isSupplementaryCodePoint(cp)) i++;
        }
        return text.length();
    }

    static int byteOffset(String text, int charIndex) {
        return text.substring(0, Math.max(0, Math.min(charIndex, text.length()))).getBytes(StandardCharsets.UTF_8).length;
    }

    // ---- Positions ----

    static DocPosition pos(int top, int row, int col, int inner, int off) {
        return new DocPosition(0, -1, top, row, col, inner, off);
    }

    static DocPosition decode(byte[] bytes, int offset) {
        return DocPosition.Companion.decode(bytes, offset);
    }

    static byte[] pair(DocPosition a, DocPosition b) {
        byte[] out = new byte[2 * DocPosition.SIZE];
        System.arraycopy(a.encode(), 0, out, 0, DocPosition.SIZE);
        System.arraycopy(b.encode(), 0, out, DocPosition.SIZE, DocPosition.SIZE);
        return out;
    }

    /** Orders positions as the app does: area, footnote, block, row, column, inner block, offset. */
    static int compare(DocPosition a, DocPosition b) {
        int[] x = {a.getArea(), a.getFnId(), a.getTop(), a.getRow(), a.getCol(), a.getInner(), a.getOff()};
        int[] y = {b.getArea(), b.getFnId(), b.getTop(), b.getRow(), b.getCol(), b.getInner(), b.getOff()};
        for (int i = 0; i < x.length; i++) if (x[i] != y[i]) return Integer.compare(x[i], y[i]);
        return 0;
    }

    static boolean sameBlock(DocPosition a, DocPosition b) {
        return a.getTop() == b.getTop() && a.getRow() == b.getRow() && a.getCol() == b.getCol()
                && a.getInner() == b.getInner();
    }

    /** Index of the line of [p]'s paragraph; past the end, the last line; before it, the first. */
    int lineIndex(DocPosition p) {
        List<Line> all = lines();
        for (int i = 0; i < all.size(); i++) {
            if (sameBlock(all.get(i).base, p)) return i;
            if (compare(all.get(i).base, p.copy(0, -1, p.getTop(), p.getRow(), p.getCol(), p.getInner(), 0)) > 0) {
                return Math.max(0, i - 1);
            }
        }
        return all.size() - 1;
    }

    Line line(DocPosition p) {
        return lines().get(lineIndex(p));
    }

    /** [p] moved onto an existing paragraph and an offset inside its text. */
    DocPosition clamp(DocPosition p) {
        Line line = line(p);
        String text = line.text();
        int ci = sameBlock(line.base, p) ? charIndex(text, p.getOff()) : text.length();
        return line.base.copy(0, -1, line.base.getTop(), line.base.getRow(), line.base.getCol(),
                line.base.getInner(), byteOffset(text, ci));
    }

    /** Char index in its paragraph of a position that is on that paragraph. */
    int charAt(DocPosition p) {
        return charIndex(line(p).text(), p.getOff());
    }

    // ---- Layout ----

    /** Page setup in 96 dpi pixels: width, height, margins top, right, bottom, left. */
    float[] page() {
        CTSectPr sect = doc.getDocument().getBody().getSectPr();
        float w = 794f, h = 1123f, t = 96f, r = 96f, b = 96f, l = 96f;
        if (sect != null && sect.isSetPgSz()) {
            CTPageSz size = sect.getPgSz();
            if (size.getW() != null) w = twips(size.getW()) / 15f;
            if (size.getH() != null) h = twips(size.getH()) / 15f;
        }
        if (sect != null && sect.isSetPgMar()) {
            CTPageMar mar = sect.getPgMar();
            t = Math.abs(twips(mar.getTop())) / 15f;
            r = twips(mar.getRight()) / 15f;
            b = Math.abs(twips(mar.getBottom())) / 15f;
            l = twips(mar.getLeft()) / 15f;
        }
        return new float[] {w, h, t, r, b, l};
    }

    static float twips(Object value) {
        if (value instanceof BigInteger) return ((BigInteger) value).floatValue();
        return value == null ? 0f : Float.parseFloat(value.toString());
    }

    int linesPerPage() {
        float[] p = page();
        return Math.max(1, (int) ((p[1] - p[2] - p[4]) / LINE_H));
    }

    float pageTop(int page) {
        return page * (page()[1] + GAP);
    }

    /** The laid-out lines in document order, computed again after every change. */
    List<Line> lines() {
        if (lines != null) return lines;
        List<Line> out = new ArrayList<>();
        cellRects.clear();
        float[] p = page();
        int perPage = linesPerPage();
        float width = p[0] - p[3] - p[5];
        int slot = 0;
        List<IBodyElement> elements = doc.getBodyElements();
        for (int top = 0; top < elements.size(); top++) {
            IBodyElement element = elements.get(top);
            if (element instanceof XWPFParagraph) {
                XWPFParagraph para = (XWPFParagraph) element;
                if (para.isPageBreak() && slot % perPage != 0) slot += perPage - slot % perPage;
                out.add(new Line(pos(top, -1, -1, -1, 0), para, doc, p[5], slotY(slot, perPage), width));
                slot++;
            } else if (element instanceof XWPFTable) {
                List<XWPFTableRow> rows = ((XWPFTable) element).getRows();
                for (int r = 0; r < rows.size(); r++) {
                    List<XWPFTableCell> cells = rows.get(r).getTableCells();
                    int height = 1;
                    float colW = width / Math.max(1, cells.size());
                    for (int c = 0; c < cells.size(); c++) {
                        List<XWPFParagraph> paras = cells.get(c).getParagraphs();
                        height = Math.max(height, paras.size());
                        for (int k = 0; k < paras.size(); k++) {
                            out.add(new Line(pos(top, r, c, k, 0), paras.get(k), cells.get(c),
                                    p[5] + c * colW, slotY(slot + k, perPage), colW));
                        }
                        cellRects.put(top + "/" + r + "/" + c,
                                new float[] {p[5] + c * colW, slotY(slot, perPage), colW, 0f});
                    }
                    for (int c = 0; c < cells.size(); c++) cellRects.get(top + "/" + r + "/" + c)[3] = height * LINE_H;
                    slot += height;
                }
            }
        }
        if (out.isEmpty()) {
            doc.createParagraph();
            return lines();
        }
        pageCount = Math.max(1, (slot + perPage - 1) / perPage);
        lines = out;
        return out;
    }

    private float slotY(int slot, int perPage) {
        return pageTop(slot / perPage) + page()[2] + (slot % perPage) * LINE_H;
    }

    int pageCount() {
        lines();
        return pageCount;
    }

    /** Cell rectangle [x, y, w, h] of row [row], column [col] of the table at [top], or null. */
    float[] cellRect(int top, int row, int col) {
        lines();
        return cellRects.get(top + "/" + row + "/" + col);
    }

    /** The layout [LayoutInfo.from] reads: 12 header values, then x, y, w, h per page. */
    float[] layout() {
        float[] p = page();
        int pages = pageCount();
        float[] out = new float[12 + 4 * pages];
        float strip = pages * p[1] + (pages - 1) * GAP;
        float[] head = {strip, pages, p[0], p[1], GAP, p[2], p[3], p[4], p[5], 0f, pages, strip};
        System.arraycopy(head, 0, out, 0, 12);
        for (int i = 0; i < pages; i++) {
            out[12 + 4 * i + 1] = pageTop(i);
            out[12 + 4 * i + 2] = p[0];
            out[12 + 4 * i + 3] = p[1];
        }
        return out;
    }

    /** Forgets the layout after a change to the document. */
    void invalidate() {
        lines = null;
    }

    /** The position under (x, y) on the strip: the nearest line, then the nearest character. */
    DocPosition hitTest(float x, float y) {
        Line best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Line line : lines()) {
            float dy = y < line.y ? line.y - y : Math.max(0f, y - line.y - LINE_H);
            float dx = x < line.x ? line.x - x : Math.max(0f, x - line.x - line.w);
            float distance = dy * 4f + dx;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = line;
            }
        }
        String text = best.text();
        int ci = Math.round((x - best.x) / CHAR_W);
        ci = Math.max(0, Math.min(text.length(), ci));
        return withOff(best.base, byteOffset(text, ci));
    }

    static DocPosition withOff(DocPosition p, int off) {
        return p.copy(p.getArea(), p.getFnId(), p.getTop(), p.getRow(), p.getCol(), p.getInner(), off);
    }

    /** The caret as [x, y, w, h]. */
    float[] caretRect() {
        Line line = line(focus);
        float x = line.x + charAt(focus) * CHAR_W;
        return new float[] {x, line.y, 2f, LINE_H};
    }

    /** Rectangles [x, y, w, h] per line from [start] to [end]; empty for an empty range. */
    float[] rangeRects(DocPosition start, DocPosition end) {
        if (compare(start, end) > 0) {
            DocPosition swap = start;
            start = end;
            end = swap;
        }
        if (compare(start, end) == 0) return new float[0];
        int first = lineIndex(start);
        int last = lineIndex(end);
        List<Float> out = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            Line line = lines().get(i);
            int from = i == first ? charAt(start) : 0;
            int to = i == last ? charAt(end) : line.text().length();
            float w = Math.max(CHAR_W / 2f, (to - from) * CHAR_W);
            out.add(line.x + from * CHAR_W);
            out.add(line.y);
            out.add(w);
            out.add(LINE_H);
        }
        float[] rects = new float[out.size()];
        for (int i = 0; i < rects.length; i++) rects[i] = out.get(i);
        return rects;
    }

    /** Text from [start] to [end], paragraphs joined by newlines. */
    String text(DocPosition start, DocPosition end) {
        if (compare(start, end) > 0) return text(end, start);
        int first = lineIndex(start);
        int last = lineIndex(end);
        StringBuilder out = new StringBuilder();
        for (int i = first; i <= last; i++) {
            String text = lines().get(i).text();
            int from = i == first ? charIndex(text, start.getOff()) : 0;
            int to = i == last ? charIndex(text, end.getOff()) : text.length();
            if (i > first) out.append('\n');
            out.append(text, Math.min(from, to), to);
        }
        return out.toString();
    }

    // ---- Undo ----

    byte[] write() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(byte[] bytes) {
        try {
            doc = new XWPFDocument(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        invalidate();
    }

    /** The state before a batch, kept so [undo] can go back to it. */
    Object[] snapshot() {
        return new Object[] {write(), anchor, focus};
    }

    /** Records [before] as one undo step; a new change drops what could be redone. */
    void pushUndo(Object[] before) {
        undo.push(before);
        redo.clear();
    }

    /** Reads the document again from its own bytes, so POI's cached lists follow XML-level edits. */
    void reload() {
        load(write());
    }

    boolean canUndo() {
        return !undo.isEmpty();
    }

    boolean canRedo() {
        return !redo.isEmpty();
    }

    boolean undo() {
        return step(undo, redo);
    }

    boolean redo() {
        return step(redo, undo);
    }

    private synchronized boolean step(Deque<Object[]> from, Deque<Object[]> to) {
        if (from.isEmpty()) return false;
        to.push(snapshot());
        restore(from.pop());
        return true;
    }

    /** Goes back to a [snapshot]: the document and the selection it held. */
    void restore(Object[] state) {
        load((byte[]) state[0]);
        anchor = clamp((DocPosition) state[1]);
        focus = clamp((DocPosition) state[2]);
    }

    // ---- Header and footer ----

    /** The first part's text; its page-number and page-count fields read as the editor's {PAGE} and {PAGES}. */
    static String storyText(List<? extends XWPFHeaderFooter> parts) {
        if (parts.isEmpty()) return "";
        StringBuilder text = new StringBuilder();
        for (XWPFParagraph p : parts.get(0).getParagraphs()) {
            for (XWPFRun run : p.getRuns()) {
                String instr = run instanceof XWPFFieldRun ? ((XWPFFieldRun) run).getFieldInstruction().trim() : "";
                text.append(instr.startsWith("NUMPAGES") ? "{PAGES}" : instr.startsWith("PAGE") ? "{PAGE}" : run.text());
            }
            text.append('\n');
        }
        return text.toString().trim();
    }
}
