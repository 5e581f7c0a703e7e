// Stand-in for the file and query side of libvdengine (the native Word engine behind
// com.sysafen.ezteditor.core.engine.VdNative), which cannot be had: reads .docx through Apache POI,
// .odt through odfdom (paragraphs and headings, runs bold, italic, underlined) and .txt line by line
// into a held WordDoc, answers meta, selection state, search snapshot, table context and word
// queries in the layouts the app's parsers read, draws tiles, writes DOCX, ODT (odfdom: the body's
// paragraphs and those run formats), text and PDF (PDFBox), and builds documents from a PDF's text
// per page (PDFBox through EzPdfNative) or from OCR output.
package nativestub.vdengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sysafen.ezteditor.core.engine.DocPosition;

import nativestub.ezpdf.EzPdfNative;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.json.JSONException;
import org.json.JSONObject;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.element.OdfStylableElement;
import org.odftoolkit.odfdom.dom.element.office.OfficeTextElement;
import org.odftoolkit.odfdom.dom.element.text.TextAElement;
import org.odftoolkit.odfdom.dom.element.text.TextHElement;
import org.odftoolkit.odfdom.dom.element.text.TextPElement;
import org.odftoolkit.odfdom.dom.element.text.TextSElement;
import org.odftoolkit.odfdom.dom.element.text.TextSpanElement;
import org.odftoolkit.odfdom.dom.element.text.TextTabElement;
import org.odftoolkit.odfdom.dom.style.props.OdfStyleProperty;
import org.odftoolkit.odfdom.dom.style.props.OdfTextProperties;
import org.odftoolkit.odfdom.incubator.doc.text.OdfTextParagraph;
import org.odftoolkit.odfdom.incubator.doc.text.OdfTextSpan;
import org.odftoolkit.odfdom.incubator.doc.text.OdfWhitespaceProcessor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The held Word documents by handle, and the engine's reads and writes of them. */
final class WordFiles {
    private static final Map<Long, WordDoc> DOCS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    /** Page texts read by pdfStagePages / pdfStageRange, by PDF handle, until they are committed. */
    private static final Map<Long, List<String>> STAGED = new ConcurrentHashMap<>();

    private WordFiles() {
    }

    static long hold(WordDoc doc) {
        long handle = NEXT.getAndIncrement();
        DOCS.put(handle, doc);
        return handle;
    }

    /** The document behind [handle]; a closed or unknown handle throws. */
    static WordDoc get(long handle) {
        WordDoc doc = DOCS.get(handle);
        if (doc == null) throw new IllegalStateException("No open document " + handle);
        return doc;
    }

    static void destroy(long handle) {
        DOCS.remove(handle);
    }

    static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String baseName(String name) {
        if (name == null || name.isEmpty()) return "Document";
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A .docx through POI, an .odt through odfdom or a .txt line by line; other formats (doc, hwp,
     * hwpx, rtf) are not read by this stand-in: the answer is null and [error] holds why.
     */
    static WordDoc read(byte[] data, String name, String[] error) {
        String ext = extension(name);
        boolean zip = data.length > 1 && data[0] == 'P' && data[1] == 'K';
        boolean cfb = data.length > 1 && (data[0] & 0xFF) == 0xD0 && (data[1] & 0xFF) == 0xCF;
        if (ext.equals("txt") || (ext.isEmpty() && !zip && !cfb)) {
            XWPFDocument doc = new XWPFDocument();
            for (String line : new String(data, StandardCharsets.UTF_8).replace("\r\n", "\n").split("\n", -1)) {
                doc.createParagraph().createRun().setText(line);
            }
            return new WordDoc(doc, baseName(name), 5);
        }
        if (ext.equals("odt")) {
            try {
                return new WordDoc(odt(data), baseName(name), 2);
            } catch (Exception e) {
                error[0] = "Not a readable .odt: " + e.getMessage();
                return null;
            }
        }
        if (!zip || ext.matches("doc|hwp|hwpx|rtf")) {
            error[0] = "This engine stand-in can't read ." + (ext.isEmpty() ? "?" : ext) + " documents (only .docx, .odt and .txt)";
            return null;
        }
        try {
            return new WordDoc(new XWPFDocument(new ByteArrayInputStream(data)), baseName(name), 0);
        } catch (Exception e) {
            error[0] = "Not a readable .docx: " + e.getMessage();
            return null;
        }
    }

    /** An .odt's paragraphs and headings in order, each a paragraph of runs as its spans are styled. */
    private static XWPFDocument odt(byte[] data) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        try (OdfTextDocument odt = OdfTextDocument.loadDocument(new ByteArrayInputStream(data))) {
            odtParagraphs(odt.getContentRoot(), doc);
        }
        if (doc.getParagraphs().isEmpty()) doc.createParagraph();
        return doc;
    }

    private static void odtParagraphs(Node node, XWPFDocument doc) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof TextPElement || n instanceof TextHElement) {
                odtRuns(n, doc.createParagraph());
            } else if (n instanceof Element) {
                odtParagraphs(n, doc);
            }
        }
    }

    /**
     * The text under [node] as runs (links' text and the spaces and tabs written as elements
     * included, notes and frames left out); white space in the text itself counts once, as ODF reads it.
     */
    private static void odtRuns(Node node, XWPFParagraph para) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof TextSpanElement || n instanceof TextAElement) {
                odtRuns(n, para);
            } else if (n instanceof Text || n instanceof TextSElement || n instanceof TextTabElement) {
                Integer spaces = n instanceof TextSElement ? ((TextSElement) n).getTextCAttribute() : null;
                XWPFRun run = para.createRun();
                run.setText(n instanceof Text ? n.getNodeValue().replaceAll("[ \t\r\n]+", " ")
                        : n instanceof TextTabElement ? "\t" : " ".repeat(spaces == null ? 1 : spaces));
                run.setBold("bold".equals(odtProperty(node, OdfTextProperties.FontWeight)));
                run.setItalic("italic".equals(odtProperty(node, OdfTextProperties.FontStyle)));
                String line = odtProperty(node, OdfTextProperties.TextUnderlineStyle);
                if (line != null && !line.equals("none")) run.setUnderline(UnderlinePatterns.SINGLE);
            }
        }
    }

    /** [property] as the nearest styled element from [node] up to its paragraph sets it, or null. */
    private static String odtProperty(Node node, OdfStyleProperty property) {
        for (Node n = node; n instanceof OdfStylableElement; n = n.getParentNode()) {
            String value = ((OdfStylableElement) n).getProperty(property);
            if (value != null || n instanceof TextPElement || n instanceof TextHElement) return value;
        }
        return null;
    }

    // ---- Queries ----

    /** Meta JSON for EditorSession.parseMeta: title, counts, undo state, header, footer, page setup. */
    static String meta(WordDoc d) {
        try {
            String title = d.doc.getProperties().getCoreProperties().getTitle();
            String all = plainText(d);
            int words = 0;
            for (String word : all.trim().split("\\s+")) if (!word.isEmpty()) words++;
            String flat = all.replace("\n", "");
            JSONObject o = new JSONObject()
                    .put("title", title == null || title.isEmpty() ? d.fallbackTitle : title)
                    .put("pageCount", d.pageCount()).put("pagesEst", d.pageCount())
                    .put("words", words).put("chars", flat.codePointCount(0, flat.length()))
                    .put("charsNS", flat.replaceAll("\\s", "").length())
                    .put("tableCount", d.doc.getTables().size())
                    .put("canUndo", d.canUndo()).put("canRedo", d.canRedo())
                    .put("header", WordDoc.storyText(d.doc.getHeaderList()))
                    .put("footer", WordDoc.storyText(d.doc.getFooterList()))
                    .put("fmt", d.fmt)
                    // An .odt is read into the Word model with its paragraphs and run styles alone, so
                    // Save goes through Save As (as a .docx) rather than over the .odt.
                    .put("lossy", d.fmt == 2);
            float[] p = d.page();
            CTSectPr sect = d.doc.getDocument().getBody().getSectPr();
            boolean landscape = p[0] > p[1];
            o.put("pageSetup", new JSONObject().put("size", paperName(p, landscape)).put("landscape", landscape)
                    .put("mTop", cm(p[2])).put("mRight", cm(p[3])).put("mBottom", cm(p[4])).put("mLeft", cm(p[5])));
            if (sect != null && sect.isSetCols()) {
                o.put("cols", new JSONObject()
                        .put("num", sect.getCols().getNum() == null ? 1 : sect.getCols().getNum().intValue())
                        .put("gapCm", sect.getCols().getSpace() == null ? 1.27 : cm(WordDoc.twips(sect.getCols().getSpace()) / 15f)));
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double cm(float px) {
        return Math.round(px / 96f * 2.54f * 100f) / 100.0;
    }

    private static String paperName(float[] p, boolean landscape) {
        int w = Math.round((landscape ? p[1] : p[0]) * 15f);
        for (String name : new String[] {"A4", "Letter", "Legal", "A3", "A5", "B5"}) {
            if (Math.abs(WordEdits.paper(name)[0] - w) < 20) return name;
        }
        return "A4";
    }

    /** Format at the caret (the character before it) and the undo state, for SelectionState.decode. */
    static String selectionState(WordDoc d) {
        WordDoc.Line line = d.line(d.focus);
        int ci = d.charAt(d.focus);
        XWPFRun at = null;
        int acc = 0;
        for (XWPFRun run : line.para.getRuns()) {
            at = at == null ? run : at;
            int len = WordDoc.runText(run).length();
            if (ci > acc && ci <= acc + len) {
                at = run;
                break;
            }
            acc += len;
        }
        try {
            JSONObject o = new JSONObject().put("canUndo", d.canUndo()).put("canRedo", d.canRedo())
                    .put("list", WordEdits.listKind(line.para));
            if (at != null) {
                o.put("bold", at.isBold()).put("italic", at.isItalic()).put("strike", at.isStrikeThrough())
                        .put("underline", at.getUnderline() != null && !"NONE".equals(at.getUnderline().name()));
                Double size = at.getFontSizeAsDouble();
                if (size != null) o.put("size", size);
                if (at.getColor() != null && at.getColor().matches("[0-9A-Fa-f]{6}")) {
                    o.put("color", 0xFF000000 | Integer.parseInt(at.getColor(), 16));
                }
                if (at.getCTR().isSetRPr() && at.getCTR().getRPr().sizeOfShdArray() > 0) {
                    Object fill = at.getCTR().getRPr().getShdArray(0).getFill();
                    if (fill != null && fill.toString().matches("[0-9A-Fa-f]{6}")) {
                        o.put("bg", 0xFF000000 | Integer.parseInt(fill.toString(), 16));
                    }
                }
                if (at.getFontFamily() != null) o.put("font", at.getFontFamily());
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Per paragraph: its 21-byte position, then its text as int32 length and UTF-8. */
    static byte[] searchSnapshot(WordDoc d) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (WordDoc.Line line : d.lines()) {
            byte[] text = line.text().getBytes(StandardCharsets.UTF_8);
            out.write(line.base.encode(), 0, DocPosition.SIZE);
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array(), 0, 4);
            out.write(text, 0, text.length);
        }
        return out.toByteArray();
    }

    /** Fonts the runs name, once each. */
    static String[] fontNames(WordDoc d) {
        Set<String> names = new LinkedHashSet<>();
        for (WordDoc.Line line : d.lines()) {
            for (XWPFRun run : line.para.getRuns()) if (run.getFontFamily() != null) names.add(run.getFontFamily());
        }
        return names.toArray(new String[0]);
    }

    /** TableContext.from's vector at the caret, or empty outside a table. */
    static int[] tableContext(WordDoc d) {
        DocPosition p = d.focus;
        if (p.getRow() < 0 || p.getCol() < 0) return new int[0];
        IBodyElement element = d.doc.getBodyElements().get(p.getTop());
        if (!(element instanceof XWPFTable)) return new int[0];
        XWPFTable table = (XWPFTable) element;
        List<XWPFTableRow> rows = table.getRows();
        int cols = 0;
        boolean regular = true;
        for (XWPFTableRow row : rows) {
            if (cols != 0 && row.getTableCells().size() != cols) regular = false;
            cols = Math.max(cols, row.getTableCells().size());
        }
        XWPFTableCell cell = table.getRow(p.getRow()).getCell(p.getCol());
        String fill = cell == null ? null : cell.getColor();
        int vAlign = cell == null || cell.getVerticalAlignment() == null ? 0
                : cell.getVerticalAlignment() == XWPFTableCell.XWPFVertAlign.CENTER ? 1
                : cell.getVerticalAlignment() == XWPFTableCell.XWPFVertAlign.BOTTOM ? 2 : 0;
        int align = table.getTableAlignment() == TableRowAlign.CENTER ? 1 : table.getTableAlignment() == TableRowAlign.RIGHT ? 2 : 0;
        boolean borders = table.getTopBorderType() != XWPFTable.XWPFBorderType.NONE;
        return new int[] {p.getTop(), p.getRow(), p.getCol(), rows.size(), cols, regular ? 1 : 0,
                fill != null && fill.matches("[0-9A-Fa-f]{6}") ? 0xFF000000 | Integer.parseInt(fill, 16) : 0,
                vAlign, align, borders ? 1 : 0, rows.get(0).isRepeatHeader() ? 1 : 0};
    }

    /** Rectangles of the cell (mode 0), row (1), column (2) or table (3) around [p]. */
    static float[] tableRects(WordDoc d, DocPosition p, int mode) {
        List<Float> out = new ArrayList<>();
        for (int r = 0; ; r++) {
            if (d.cellRect(p.getTop(), r, 0) == null) break;
            for (int c = 0; d.cellRect(p.getTop(), r, c) != null; c++) {
                boolean take = mode == 3 || (mode == 1 && r == p.getRow()) || (mode == 2 && c == p.getCol())
                        || (mode == 0 && r == p.getRow() && c == p.getCol());
                if (take) for (float v : d.cellRect(p.getTop(), r, c)) out.add(v);
            }
        }
        float[] rects = new float[out.size()];
        for (int i = 0; i < rects.length; i++) rects[i] = out.get(i);
        return rects;
    }

    /** The word around [p] as two positions: letters and digits on both sides. */
    static byte[] wordAt(WordDoc d, DocPosition p) {
        DocPosition at = d.clamp(p);
        String text = d.line(at).text();
        int start = d.charAt(at);
        int end = start;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) start--;
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
        return WordDoc.pair(WordDoc.withOff(at, WordDoc.byteOffset(text, start)), WordDoc.withOff(at, WordDoc.byteOffset(text, end)));
    }

    /**
     * Up to [before] characters before the caret in its paragraph, the selection, up to [after]
     * after; after a selection into a footnote, that footnote's text as the part after.
     */
    static String[] textAround(WordDoc d, int before, int after) {
        if (d.footnote >= 0) {
            for (XWPFFootnote note : d.doc.getFootnotes()) {
                if (note.getId() != null && note.getId().intValue() == d.footnote) {
                    StringBuilder text = new StringBuilder();
                    for (XWPFParagraph p : note.getParagraphs()) text.append(text.length() > 0 ? "\n" : "").append(WordDoc.paraText(p));
                    return new String[] {"", "", text.substring(0, Math.min(text.length(), Math.max(0, after)))};
                }
            }
            return new String[] {"", "", ""};
        }
        String text = d.line(d.focus).text();
        int ci = d.charAt(d.focus);
        return new String[] {text.substring(Math.max(0, ci - before), ci), d.text(d.anchor, d.focus),
                text.substring(ci, Math.min(text.length(), ci + Math.max(0, after)))};
    }

    /** Zone under (x, y): header or footer in a page's top or bottom margin, else none. */
    static byte[] zoneAt(WordDoc d, float x, float y) {
        float[] p = d.page();
        int page = Math.max(0, Math.min(d.pageCount() - 1, (int) (y / (p[1] + WordDoc.GAP))));
        float inPage = y - d.pageTop(page);
        int kind = inPage >= 0 && inPage < p[2] ? 1 : inPage > p[1] - p[4] && inPage <= p[1] ? 2 : 0;
        ByteBuffer out = ByteBuffer.allocate(34).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) kind).putInt(kind == 0 ? -1 : page).putInt(-1).put(new DocPosition().encode()).putInt(-1);
        return out.array();
    }

    // ---- Output ----

    /** The text: a paragraph a line, a table row a line with its cells between tabs. */
    static String plainText(WordDoc d) {
        StringBuilder out = new StringBuilder();
        for (IBodyElement element : d.doc.getBodyElements()) {
            if (element instanceof XWPFParagraph) {
                out.append(WordDoc.paraText((XWPFParagraph) element).replace(WordDoc.OBJECT, ' ')).append('\n');
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    List<String> cells = new ArrayList<>();
                    row.getTableCells().forEach(cell -> cells.add(cell.getText().trim()));
                    out.append(String.join("\t", cells)).append('\n');
                }
            }
        }
        return out.length() > 0 ? out.substring(0, out.length() - 1) : "";
    }

    /** The text on A4 pages in Helvetica; characters the font lacks become '?'. */
    static byte[] pdf(WordDoc d) {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            String[] lines = plainText(d).split("\n", -1);
            int perPage = 50;
            for (int start = 0; start < lines.length; start += perPage) {
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 11);
                    cs.setLeading(14.5f);
                    cs.newLineAtOffset(72, PDRectangle.A4.getHeight() - 72);
                    for (int i = start; i < Math.min(lines.length, start + perPage); i++) {
                        cs.showText(winAnsi(lines[i].replace('\t', ' ')));
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            pdf.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String winAnsi(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding.INSTANCE.contains(String.valueOf(c)) ? c : '?');
        }
        return out.toString();
    }

    /**
     * Draws the strip region (x, y, w, h) at [scale]: pages white, each paragraph's text on its line.
     * Tiles are drawn off the engine thread, so this holds the document against a concurrent edit.
     */
    static void render(WordDoc d, float x, float y, float w, float h, float scale, Bitmap bitmap) {
        synchronized (d) {
            draw(d, x, y, w, h, scale, bitmap);
        }
    }

    private static void draw(WordDoc d, float x, float y, float w, float h, float scale, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        canvas.scale(scale, scale);
        canvas.translate(-x, -y);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        float[] p = d.page();
        for (int i = 0; i < d.pageCount(); i++) {
            float top = d.pageTop(i);
            if (top > y + h || top + p[1] < y) continue;
            canvas.drawRect(0, top, p[0], top + p[1], white);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(WordDoc.CHAR_W * 1.6f);
        for (WordDoc.Line line : d.lines()) {
            if (line.y > y + h || line.y + WordDoc.LINE_H < y) continue;
            canvas.drawText(line.text(), line.x, line.y + WordDoc.LINE_H * 0.75f, text);
        }
    }

    // ---- PDF import ----

    /**
     * The text of [pages] of [pdf] (every page when empty), one string a page, by PDFBox; null
     * once pdfCancel names [pdf].
     */
    static List<String> pageTexts(long pdf, int[] pages, Runnable[] progress) {
        List<String> out = new ArrayList<>();
        int count = EzPdfNative.pageCount(pdf);
        int[] chosen = pages == null || pages.length == 0 ? range(count) : pages;
        for (int index : chosen) {
            if (ShadowVdNative.CANCELLED.contains(pdf)) return null;
            if (index < 0 || index >= count) continue;
            String text = EzPdfNative.copyText(pdf, index, 0, 0,
                    EzPdfNative.pageWidth(pdf, index) * 4, EzPdfNative.pageHeight(pdf, index) * 4);
            out.add(text == null ? "" : text);
            if (progress != null && progress[0] != null) progress[0].run();
        }
        return out;
    }

    private static int[] range(int count) {
        int[] all = new int[count];
        for (int i = 0; i < count; i++) all[i] = i;
        return all;
    }

    static void stage(long pdf, List<String> texts) {
        STAGED.put(pdf, texts);
    }

    /** Moves the staged page texts of [pdf] into [doc] (a new document when 0); answers its handle. */
    static long commit(long pdf, long doc, String name) {
        List<String> texts = STAGED.remove(pdf);
        if (texts == null) throw new IllegalStateException("No pages staged");
        if (doc != 0) {
            WordDoc held = get(doc);
            synchronized (held) {
                appendPages(held.doc, texts);
                held.invalidate();
            }
            return doc;
        }
        return hold(new WordDoc(document(texts), baseName(name), 0));
    }

    /** A document of the page texts: a paragraph a line, each page after the first on a new page. */
    static XWPFDocument document(List<String> texts) {
        XWPFDocument doc = new XWPFDocument();
        appendPages(doc, texts);
        return doc;
    }

    private static void appendPages(XWPFDocument doc, List<String> texts) {
        boolean appending = !doc.getBodyElements().isEmpty();
        for (int i = 0; i < texts.size(); i++) {
            String[] lines = texts.get(i).split("\r?\n", -1);
            for (int k = 0; k < lines.length; k++) {
                XWPFParagraph para = doc.createParagraph();
                if (k == 0 && (i > 0 || appending)) para.setPageBreak(true);
                para.createRun().setText(lines[k]);
            }
        }
    }

    /** The body's paragraphs as an .odt (odfdom), each run a span when bold, italic or underlined. */
    static byte[] odt(WordDoc d) throws Exception {
        try (OdfTextDocument odt = OdfTextDocument.newTextDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            OfficeTextElement body = odt.getContentRoot();
            while (body.getLastChild() instanceof TextPElement) body.removeChild(body.getLastChild());
            for (XWPFParagraph para : d.doc.getParagraphs()) {
                OdfTextParagraph p = new OdfTextParagraph(odt.getContentDom());
                body.appendChild(p);
                for (XWPFRun run : para.getRuns()) {
                    boolean underline = run.getUnderline() != null && run.getUnderline() != UnderlinePatterns.NONE;
                    Element into = p;
                    if (run.isBold() || run.isItalic() || underline) {
                        OdfTextSpan span = new OdfTextSpan(odt.getContentDom());
                        p.appendChild(span);
                        if (run.isBold()) span.setProperty(OdfTextProperties.FontWeight, "bold");
                        if (run.isItalic()) span.setProperty(OdfTextProperties.FontStyle, "italic");
                        if (underline) span.setProperty(OdfTextProperties.TextUnderlineStyle, "solid");
                        into = span;
                    }
                    OdfWhitespaceProcessor.appendText(into, WordDoc.runText(run).replace(WordDoc.OBJECT, ' '));
                }
            }
            odt.save(out);
            return out.toByteArray();
        }
    }

    static byte[] docx(XWPFDocument doc) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page texts of OCR output in the layout IR OcrIrWriter writes (a line of text a line); or
     *  plain UTF-8 text when [ir] is not that IR. */
    static List<String> ocrTexts(byte[] ir) {
        ByteBuffer in = ByteBuffer.wrap(ir).order(ByteOrder.LITTLE_ENDIAN);
        List<String> pages = new ArrayList<>();
        if (ir.length < 8 || in.getInt() != 0x52434F56) {
            pages.add(new String(ir, StandardCharsets.UTF_8));
            return pages;
        }
        in.getShort();
        int pageCount = in.getShort();
        for (int i = 0; i < pageCount; i++) {
            in.position(in.position() + 8);
            int blocks = in.getShort();
            StringBuilder text = new StringBuilder();
            for (int b = 0; b < blocks; b++) {
                in.position(in.position() + 16);
                int lines = in.getShort();
                for (int l = 0; l < lines; l++) {
                    in.position(in.position() + 16);
                    byte[] bytes = new byte[in.getInt()];
                    in.get(bytes);
                    if (text.length() > 0) text.append('\n');
                    text.append(new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pages.add(text.toString());
        }
        return pages;
    }

    /** Keeps only the pages of [texts] that [pages] (0-based, from all pages) names; all when empty. */
    static List<String> select(List<String> texts, int[] pages) {
        if (pages == null || pages.length == 0) return texts;
        List<String> out = new ArrayList<>();
        for (int index : pages) if (index >= 0 && index < texts.size()) out.add(texts.get(index));
        return out;
    }
}
