// Stand-in for the editing part of libvdengine (the native Word engine behind
// com.sysafen.ezteditor.core.engine.VdNative), which cannot be had: decodes an OpBatch (the
// encoding OpBatch.encode writes) and does each op that POI holds directly on the held WordDoc.
// Ops POI has no model for (image geometry, rotation, flips, charts, check boxes) read their
// arguments and change nothing.
package nativestub.vdengine;

import com.sysafen.ezteditor.core.engine.DocPosition;

import org.apache.poi.util.Units;
import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.Borders;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFieldRun;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFNum;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Applies encoded OpBatch edits to a WordDoc through POI. */
final class WordEdits {
    private final WordDoc d;
    private final ByteBuffer in;
    /** Set by an op that changed the XML under POI's cached lists: the document is read again. */
    private boolean reload;
    private int footnoteId = -1;
    private boolean refused;

    private WordEdits(WordDoc d, byte[] ops) {
        this.d = d;
        this.in = ByteBuffer.wrap(ops).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Applies the batch as one undo step and answers what the app reads: [changed, op count,
     * footnote id, 3 when a table edit was refused]. A batch that fails part way leaves the
     * document as it was before it, and the failure goes on to the caller.
     */
    static int[] apply(WordDoc d, byte[] ops) {
        synchronized (d) {
            Object[] before = d.snapshot();
            try {
                return applyHeld(d, ops, before);
            } catch (RuntimeException e) {
                d.restore(before);
                throw e;
            }
        }
    }

    private static int[] applyHeld(WordDoc d, byte[] ops, Object[] before) {
        WordEdits edits = new WordEdits(d, ops);
        int changed = 0;
        int count = edits.in.remaining() >= 4 ? edits.in.getInt() : 0;
        for (int i = 0; i < count && edits.in.hasRemaining(); i++) {
            if (edits.one(edits.in.get() & 0xFF)) changed++;
            d.invalidate();
        }
        if (edits.reload) d.reload();
        d.anchor = d.clamp(d.anchor);
        d.focus = d.clamp(d.focus);
        if (changed > 0) d.pushUndo(before);
        return new int[] {changed > 0 ? 1 : 0, count, edits.footnoteId, edits.refused ? 3 : 0};
    }

    // ---- Reading the batch ----

    private DocPosition pos() {
        byte[] bytes = new byte[DocPosition.SIZE];
        in.get(bytes);
        return WordDoc.decode(bytes, 0);
    }

    private byte[] blob() {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }

    private String str() {
        return new String(blob(), StandardCharsets.UTF_8);
    }

    private boolean bool() {
        return in.get() != 0;
    }

    /** Reads and does one op; true when it changed the document. */
    private boolean one(int code) {
        switch (code) {
            case 1: return insert(pos(), str()) != null;
            case 2: {
                DocPosition start = pos();
                DocPosition end = pos();
                String text = str();
                delete(start, end);
                d.invalidate();
                insert(start, text);
                return true;
            }
            case 3: return delete(pos(), pos());
            case 4: return split(pos()) != null;
            case 5: return merge(pos());
            case 6: return link(pos(), str(), str());
            case 7: return footnote(pos());
            case 8: return footnoteText(in.getInt(), str());
            case 9: return rule(pos(), bool());
            case 10: pos(); return false;
            case 20: return runFormat(pos(), pos(), in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getFloat());
            case 21: {
                DocPosition start = pos();
                DocPosition end = pos();
                String font = str();
                return eachRun(start, end, run -> run.setFontFamily(font.isEmpty() ? null : font));
            }
            case 22: return eachRun(pos(), pos(), run -> {
                if (run.getCTR().isSetRPr()) run.getCTR().unsetRPr();
            });
            case 23: {
                DocPosition start = pos();
                DocPosition end = pos();
                int align = in.getInt();
                ParagraphAlignment[] values = {ParagraphAlignment.LEFT, ParagraphAlignment.CENTER,
                        ParagraphAlignment.RIGHT, ParagraphAlignment.BOTH};
                return eachPara(start, end, p -> p.setAlignment(values[Math.max(0, Math.min(3, align))]));
            }
            case 24: {
                DocPosition start = pos();
                DocPosition end = pos();
                float factor = in.getFloat();
                return eachPara(start, end, p -> p.setSpacingBetween(factor, LineSpacingRule.AUTO));
            }
            case 25: {
                DocPosition start = pos();
                DocPosition end = pos();
                int delta = in.getInt();
                return eachPara(start, end, p -> p.setIndentationLeft(Math.max(0, Math.max(0, p.getIndentationLeft()) + delta * 720)));
            }
            case 26: {
                DocPosition start = pos();
                DocPosition end = pos();
                int tag = in.getInt();
                return eachPara(start, end, p -> p.setStyle(tag <= 0 ? null : "Heading" + tag));
            }
            case 27: return list(pos(), pos(), in.getInt());
            case 40: d.doc.getProperties().getCoreProperties().setTitle(str()); return true;
            case 41: return story(true, str());
            case 42: return story(false, str());
            case 43: return pageSetup(str(), bool(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getInt(), in.getFloat());
            case 60: return image(pos(), blob(), str(), in.getFloat(), in.getFloat());
            case 61: {
                DocPosition at = pos();
                byte[] data = blob();
                String ext = str();
                float w = in.getFloat();
                float h = in.getFloat();
                delete(at, WordDoc.withOff(at, at.getOff() + 3));
                d.invalidate();
                return image(at, data, ext, w, h);
            }
            case 62: pos(); pos(); in.position(in.position() + 16); return false;
            case 63: case 64: pos(); in.getInt(); return false;
            case 65: case 66: pos(); str(); return false;
            case 80: return table(pos(), in.getInt(), in.getInt());
            case 81: return row(pos(), bool());
            case 82: return column(pos(), bool());
            case 83: return dropTable(pos());
            case 84: return dropRow(pos());
            case 85: return dropColumn(pos());
            case 86: return tableFormat(pos(), in.getInt(), in.getInt(), in.getInt());
            default: throw new IllegalArgumentException("Unknown op " + code);
        }
    }

    // ---- Runs ----

    /** Makes a run boundary at char [ci] of [p]; answers the index of the run that starts there. */
    static int boundary(XWPFParagraph p, int ci) {
        List<XWPFRun> runs = p.getRuns();
        int acc = 0;
        for (int i = 0; i < runs.size(); i++) {
            String text = WordDoc.runText(runs.get(i));
            if (ci <= acc) return i;
            if (ci < acc + text.length()) {
                XWPFRun run = runs.get(i);
                XWPFRun tail = p.insertNewRun(i + 1);
                copyProps(run, tail);
                setText(tail, text.substring(ci - acc));
                setText(run, text.substring(0, ci - acc));
                return i + 1;
            }
            acc += text.length();
        }
        return runs.size();
    }

    static void copyProps(XWPFRun from, XWPFRun to) {
        if (from.getCTR().isSetRPr()) to.getCTR().setRPr(from.getCTR().getRPr());
    }

    /** Replaces the run's text (tabs and breaks in it become plain characters). */
    static void setText(XWPFRun run, String text) {
        CTR ctr = run.getCTR();
        while (ctr.sizeOfTArray() > 0) ctr.removeT(0);
        while (ctr.sizeOfTabArray() > 0) ctr.removeTab(0);
        while (ctr.sizeOfBrArray() > 0) ctr.removeBr(0);
        while (ctr.sizeOfCrArray() > 0) ctr.removeCr(0);
        if (!text.isEmpty()) run.setText(text);
    }

    /** Inserts text without newlines at char [ci], in the format of the character before it. */
    static void insertPlain(XWPFParagraph p, int ci, String text) {
        if (text.isEmpty()) return;
        List<XWPFRun> runs = p.getRuns();
        int acc = 0;
        for (XWPFRun run : runs) {
            String t = WordDoc.runText(run);
            if (ci > acc && ci <= acc + t.length() && !WordDoc.isPicture(run)) {
                setText(run, t.substring(0, ci - acc) + text + t.substring(ci - acc));
                return;
            }
            acc += t.length();
        }
        int at = boundary(p, ci);
        XWPFRun run = at < p.getRuns().size() ? p.insertNewRun(at) : p.createRun();
        for (XWPFRun other : p.getRuns()) {
            if (other != run && !WordDoc.isPicture(other)) {
                copyProps(other, run);
                break;
            }
        }
        setText(run, text);
    }

    /** Removes chars [from, to) of [p]. */
    static void deleteChars(XWPFParagraph p, int from, int to) {
        if (to <= from) return;
        int first = boundary(p, from);
        int last = boundary(p, to);
        for (int i = last - 1; i >= first; i--) p.removeRun(i);
    }

    // ---- Paragraphs ----

    static XWPFParagraph insertAfter(IBody body, XWPFParagraph p) {
        XmlCursor cursor = p.getCTP().newCursor();
        try {
            if (cursor.toNextSibling()) return body.insertNewParagraph(cursor);
        } finally {
            cursor.dispose();
        }
        if (body instanceof XWPFTableCell) return ((XWPFTableCell) body).addParagraph();
        if (body instanceof XWPFHeaderFooter) return ((XWPFHeaderFooter) body).createParagraph();
        return ((XWPFDocument) body).createParagraph();
    }

    static void remove(IBody body, XWPFParagraph p) {
        if (body instanceof XWPFTableCell) {
            XWPFTableCell cell = (XWPFTableCell) body;
            cell.removeParagraph(cell.getParagraphs().indexOf(p));
        } else if (body instanceof XWPFDocument) {
            XWPFDocument doc = (XWPFDocument) body;
            doc.removeBodyElement(doc.getPosOfParagraph(p));
        } else {
            ((XWPFHeaderFooter) body).removeParagraph(p);
        }
    }

    /** Moves the runs of [p] from char [ci] on into a new paragraph after it; answers the new one. */
    private XWPFParagraph splitAt(IBody body, XWPFParagraph p, int ci) {
        int at = boundary(p, ci);
        XWPFParagraph next = insertAfter(body, p);
        if (p.getCTP().isSetPPr()) next.getCTP().setPPr((CTPPr) p.getCTP().getPPr().copy());
        appendRuns(p, at, next);
        return next;
    }

    /**
     * Copies the runs of [from] from index [at] on to the end of [to], and removes them from [from].
     * A moved picture is known to POI only once the document is read again.
     */
    private void appendRuns(XWPFParagraph from, int at, XWPFParagraph to) {
        List<XWPFRun> runs = from.getRuns();
        for (int i = at; i < runs.size(); i++) {
            to.createRun().getCTR().set(runs.get(i).getCTR().copy());
            if (!runs.get(i).getEmbeddedPictures().isEmpty()) reload = true;
        }
        for (int i = runs.size() - 1; i >= at; i--) from.removeRun(i);
    }

    private DocPosition split(DocPosition at) {
        WordDoc.Line line = d.line(at);
        splitAt(line.body, line.para, d.charAt(at));
        return line.base;
    }

    /** Inserts [text] at [at], a newline splitting the paragraph; answers the position after it. */
    private DocPosition insert(DocPosition at, String text) {
        WordDoc.Line line = d.line(at);
        XWPFParagraph p = line.para;
        int ci = WordDoc.sameBlock(line.base, at) ? d.charAt(at) : line.text().length();
        String[] parts = text.split("\n", -1);
        DocPosition base = line.base;
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                p = splitAt(line.body, p, ci);
                ci = 0;
                base = base.getInner() >= 0
                        ? base.copy(0, -1, base.getTop(), base.getRow(), base.getCol(), base.getInner() + 1, 0)
                        : WordDoc.pos(base.getTop() + 1, -1, -1, -1, 0);
            }
            insertPlain(p, ci, parts[i]);
            ci += parts[i].length();
        }
        d.invalidate();
        return WordDoc.withOff(base, WordDoc.byteOffset(WordDoc.paraText(p), ci));
    }

    /** Deletes from [start] to [end]; paragraphs in one body between them are joined. */
    private boolean delete(DocPosition start, DocPosition end) {
        if (WordDoc.compare(start, end) > 0) return delete(end, start);
        if (WordDoc.compare(start, end) == 0) return false;
        int first = d.lineIndex(start);
        int last = d.lineIndex(end);
        List<WordDoc.Line> lines = d.lines();
        WordDoc.Line a = lines.get(first);
        WordDoc.Line b = lines.get(last);
        int from = d.charAt(start);
        int to = d.charAt(end);
        if (first == last) {
            deleteChars(a.para, from, to);
            return true;
        }
        deleteChars(a.para, from, a.text().length());
        deleteChars(b.para, 0, to);
        if (a.body != b.body) {
            for (int i = first + 1; i < last; i++) deleteChars(lines.get(i).para, 0, lines.get(i).text().length());
            return true;
        }
        if (a.body instanceof XWPFDocument) {
            for (int top = b.base.getTop() - 1; top > a.base.getTop(); top--) d.doc.removeBodyElement(top);
        } else {
            for (int i = last - 1; i > first; i--) remove(a.body, lines.get(i).para);
        }
        appendRuns(b.para, 0, a.para);
        remove(a.body, b.para);
        return true;
    }

    /** Joins the paragraph at [at] to the one before it in the same body. */
    private boolean merge(DocPosition at) {
        int index = d.lineIndex(at);
        if (index == 0) return false;
        WordDoc.Line line = d.lines().get(index);
        WordDoc.Line prev = d.lines().get(index - 1);
        if (prev.body != line.body) return false;
        if (line.body instanceof XWPFDocument && prev.base.getTop() != line.base.getTop() - 1) return false;
        appendRuns(line.para, 0, prev.para);
        remove(line.body, line.para);
        return true;
    }

    // ---- Formatting ----

    private interface RunEdit {
        void edit(XWPFRun run);
    }

    private interface ParaEdit {
        void edit(XWPFParagraph p);
    }

    /** Runs [edit] on every run between [start] and [end], splitting runs at the ends. */
    private boolean eachRun(DocPosition start, DocPosition end, RunEdit edit) {
        if (WordDoc.compare(start, end) > 0) return eachRun(end, start, edit);
        int first = d.lineIndex(start);
        int last = d.lineIndex(end);
        boolean changed = false;
        for (int i = first; i <= last; i++) {
            WordDoc.Line line = d.lines().get(i);
            int from = i == first ? d.charAt(start) : 0;
            int to = i == last ? d.charAt(end) : line.text().length();
            if (to <= from) continue;
            int a = boundary(line.para, from);
            int b = boundary(line.para, to);
            for (int r = a; r < b; r++) edit.edit(line.para.getRuns().get(r));
            changed = true;
        }
        return changed;
    }

    private boolean eachPara(DocPosition start, DocPosition end, ParaEdit edit) {
        if (WordDoc.compare(start, end) > 0) return eachPara(end, start, edit);
        for (int i = d.lineIndex(start); i <= d.lineIndex(end); i++) edit.edit(d.lines().get(i).para);
        return true;
    }

    static String hex(int argb) {
        return String.format(Locale.ROOT, "%06X", argb & 0xFFFFFF);
    }

    private boolean runFormat(DocPosition start, DocPosition end, int mask, int values, int color, int bg, float size) {
        return eachRun(start, end, run -> {
            if ((mask & 1) != 0) run.setBold((values & 1) != 0);
            if ((mask & 2) != 0) run.setItalic((values & 2) != 0);
            if ((mask & 4) != 0) run.setUnderline((values & 4) != 0 ? UnderlinePatterns.SINGLE : UnderlinePatterns.NONE);
            if ((mask & 8) != 0) run.setStrikeThrough((values & 8) != 0);
            if ((mask & 16) != 0) run.setColor(hex(color));
            if ((mask & 32) != 0) {
                if (run.getCTR().isSetRPr() && run.getCTR().getRPr().sizeOfShdArray() > 0) run.getCTR().getRPr().removeShd(0);
                if (bg != 0) {
                    CTShd shd = (run.getCTR().isSetRPr() ? run.getCTR().getRPr() : run.getCTR().addNewRPr()).addNewShd();
                    shd.setVal(STShd.CLEAR);
                    shd.setFill(hex(bg));
                }
            }
            if ((mask & 64) != 0 && size > 0f) run.setFontSize((double) size);
        });
    }

    /** Puts the paragraphs in a bulleted (1) or numbered (2) list, or takes them out of it. */
    private boolean list(DocPosition start, DocPosition end, int kind) {
        XWPFParagraph firstPara = d.line(WordDoc.compare(start, end) <= 0 ? start : end).para;
        boolean off = firstPara.getNumID() != null && kind == listKind(firstPara);
        BigInteger numId = off ? null : numbering(kind);
        return eachPara(start, end, p -> {
            if (off) {
                if (p.getCTP().isSetPPr() && p.getCTP().getPPr().isSetNumPr()) p.getCTP().getPPr().unsetNumPr();
            } else {
                p.setNumID(numId);
                p.setNumILvl(BigInteger.ZERO);
            }
        });
    }

    /** 1 for a bulleted paragraph, 2 for a numbered one, 0 when it is in no list. */
    static int listKind(XWPFParagraph p) {
        if (p.getNumID() == null) return 0;
        return "bullet".equals(p.getNumFmt()) ? 1 : 2;
    }

    private BigInteger numbering(int kind) {
        XWPFNumbering numbering = d.doc.createNumbering();
        CTAbstractNum abs = CTAbstractNum.Factory.newInstance();
        BigInteger absId = BigInteger.valueOf(100 + kind);
        abs.setAbstractNumId(absId);
        CTLvl lvl = abs.addNewLvl();
        lvl.setIlvl(BigInteger.ZERO);
        lvl.addNewStart().setVal(BigInteger.ONE);
        lvl.addNewNumFmt().setVal(kind == 1 ? STNumberFormat.BULLET : STNumberFormat.DECIMAL);
        lvl.addNewLvlText().setVal(kind == 1 ? "\u2022" : "%1.");
        lvl.addNewPPr().addNewInd().setLeft(BigInteger.valueOf(720));
        if (numbering.getAbstractNum(absId) == null) numbering.addAbstractNum(new XWPFAbstractNum(abs, numbering));
        for (XWPFNum num : numbering.getNums()) {
            if (num.getCTNum().getAbstractNumId() != null && absId.equals(num.getCTNum().getAbstractNumId().getVal())) {
                return num.getCTNum().getNumId();
            }
        }
        return numbering.addNum(absId);
    }

    // ---- Objects ----

    /** A link: the label as a hyperlink run at the caret's paragraph end of the inserted text. */
    private boolean link(DocPosition at, String label, String url) {
        WordDoc.Line line = d.line(at);
        int index = boundary(line.para, d.charAt(at));
        XWPFRun run = line.para.createHyperlinkRun(url);
        run.setText(label);
        run.setUnderline(UnderlinePatterns.SINGLE);
        run.setColor("0563C1");
        if (index < line.para.getRuns().size() - 1) {
            XmlCursor target = line.para.getRuns().get(index).getCTR().newCursor();
            XmlCursor link = line.para.getCTP().getHyperlinkArray(line.para.getCTP().sizeOfHyperlinkArray() - 1).newCursor();
            link.moveXml(target);
            link.dispose();
            target.dispose();
            reload = true;
        }
        return true;
    }

    private boolean footnote(DocPosition at) {
        XWPFFootnote note = d.doc.createFootnote();
        note.createParagraph().createRun().setText("");
        WordDoc.Line line = d.line(at);
        int index = boundary(line.para, d.charAt(at));
        XWPFRun ref = index < line.para.getRuns().size() ? line.para.insertNewRun(index) : line.para.createRun();
        ref.getCTR().addNewFootnoteReference().setId(note.getId());
        footnoteId = note.getId().intValue();
        return true;
    }

    private boolean footnoteText(int id, String text) {
        for (XWPFFootnote note : d.doc.getFootnotes()) {
            if (note.getId() != null && note.getId().intValue() == id) {
                while (note.getCTFtnEdn().sizeOfPArray() > 1) note.getCTFtnEdn().removeP(1);
                reload = true;
                XWPFParagraph p = note.getParagraphs().isEmpty() ? note.createParagraph() : note.getParagraphs().get(0);
                deleteChars(p, 0, WordDoc.paraText(p).length());
                insertPlain(p, 0, text);
                return true;
            }
        }
        return false;
    }

    /** A page break (the rest of the paragraph starts a new page) or a ruled empty paragraph. */
    private boolean rule(DocPosition at, boolean pageBreak) {
        WordDoc.Line line = d.line(at);
        XWPFParagraph next = splitAt(line.body, line.para, d.charAt(at));
        if (pageBreak) {
            next.setPageBreak(true);
        } else {
            XWPFParagraph ruled = insertAfter(line.body, line.para);
            ruled.setBorderBottom(Borders.SINGLE);
        }
        return true;
    }

    private boolean image(DocPosition at, byte[] data, String ext, float widthPt, float heightPt) {
        WordDoc.Line line = d.line(at);
        int index = boundary(line.para, d.charAt(at));
        XWPFRun run = index < line.para.getRuns().size() ? line.para.insertNewRun(index) : line.para.createRun();
        int type = "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) ? Document.PICTURE_TYPE_JPEG
                : "gif".equalsIgnoreCase(ext) ? Document.PICTURE_TYPE_GIF : Document.PICTURE_TYPE_PNG;
        try {
            run.addPicture(new ByteArrayInputStream(data), type, "image." + ext, Units.toEMU(widthPt), Units.toEMU(heightPt));
        } catch (Exception e) {
            line.para.removeRun(line.para.getRuns().indexOf(run));
            throw new IllegalStateException("The image could not be inserted: " + e.getMessage(), e);
        }
        reload = true;
        return true;
    }

    // ---- Document ----

    private boolean story(boolean header, String text) {
        XWPFHeaderFooter part = header
                ? (d.doc.getHeaderList().isEmpty() ? d.doc.createHeader(HeaderFooterType.DEFAULT) : d.doc.getHeaderList().get(0))
                : (d.doc.getFooterList().isEmpty() ? d.doc.createFooter(HeaderFooterType.DEFAULT) : d.doc.getFooterList().get(0));
        while (part.getParagraphs().size() > 1) part.removeParagraph(part.getParagraphs().get(1));
        XWPFParagraph p = part.getParagraphs().isEmpty() ? part.createParagraph() : part.getParagraphs().get(0);
        deleteChars(p, 0, WordDoc.paraText(p).length());
        // The editor writes the page number and page count as {PAGE} and {PAGES}: fields here.
        Matcher token = Pattern.compile("\\{PAGES?}").matcher(text);
        int from = 0;
        while (token.find()) {
            if (token.start() > from) setText(p.createRun(), text.substring(from, token.start()));
            XWPFFieldRun field = p.createFieldRun();
            field.setFieldInstruction(token.group().equals("{PAGE}") ? "PAGE" : "NUMPAGES");
            field.setText("1");
            from = token.end();
        }
        if (from < text.length()) setText(p.createRun(), text.substring(from));
        // A part made here is listed by the document only once it is read again.
        reload = true;
        return true;
    }

    /** Paper sizes in twips, portrait. */
    static int[] paper(String name) {
        switch (name.toUpperCase(Locale.ROOT)) {
            case "LETTER": return new int[] {12240, 15840};
            case "LEGAL": return new int[] {12240, 20160};
            case "A3": return new int[] {16838, 23811};
            case "A5": return new int[] {8391, 11906};
            case "B5": return new int[] {10319, 14571};
            default: return new int[] {11906, 16838};
        }
    }

    /** Margins and the column gap come in centimetres. */
    private boolean pageSetup(String size, boolean landscape, float top, float right, float bottom, float left, int cols, float gap) {
        CTSectPr sect = d.doc.getDocument().getBody().isSetSectPr()
                ? d.doc.getDocument().getBody().getSectPr() : d.doc.getDocument().getBody().addNewSectPr();
        int[] paper = paper(size);
        if (!sect.isSetPgSz()) sect.addNewPgSz();
        sect.getPgSz().setW(BigInteger.valueOf(landscape ? paper[1] : paper[0]));
        sect.getPgSz().setH(BigInteger.valueOf(landscape ? paper[0] : paper[1]));
        sect.getPgSz().setOrient(landscape ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);
        if (!sect.isSetPgMar()) sect.addNewPgMar();
        sect.getPgMar().setTop(cmToTwips(top));
        sect.getPgMar().setRight(cmToTwips(right));
        sect.getPgMar().setBottom(cmToTwips(bottom));
        sect.getPgMar().setLeft(cmToTwips(left));
        if (!sect.isSetCols()) sect.addNewCols();
        sect.getCols().setNum(BigInteger.valueOf(Math.max(1, cols)));
        sect.getCols().setSpace(cmToTwips(gap));
        return true;
    }

    static BigInteger cmToTwips(float cm) {
        return BigInteger.valueOf(Math.round(cm / 2.54f * 1440f));
    }

    // ---- Tables ----

    /** A table of [rows] x [cols] after the caret's paragraph (body paragraphs only). */
    private boolean table(DocPosition at, int rows, int cols) {
        WordDoc.Line line = d.line(at);
        if (!(line.body instanceof XWPFDocument) || rows < 1 || cols < 1) {
            refused = true;
            return false;
        }
        XWPFParagraph after = insertAfter(d.doc, line.para);
        XmlCursor cursor = after.getCTP().newCursor();
        XWPFTable table = d.doc.insertNewTbl(cursor);
        cursor.dispose();
        XWPFTableRow first = table.getRow(0);
        while (first.getTableCells().size() < cols) first.addNewTableCell();
        for (int r = 1; r < rows; r++) table.createRow();
        for (XWPFTableRow row : table.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) if (cell.getParagraphs().isEmpty()) cell.addParagraph();
        }
        reload = true;
        return true;
    }

    private XWPFTable tableAt(DocPosition cell) {
        List<IBodyElement> elements = d.doc.getBodyElements();
        if (cell.getTop() < 0 || cell.getTop() >= elements.size()) return null;
        IBodyElement element = elements.get(cell.getTop());
        return element instanceof XWPFTable ? (XWPFTable) element : null;
    }

    private boolean row(DocPosition cell, boolean below) {
        XWPFTable table = tableAt(cell);
        if (table == null || cell.getRow() < 0) return false;
        CTRow copy = (CTRow) table.getRow(cell.getRow()).getCtRow().copy();
        XWPFTableRow row = new XWPFTableRow(copy, table);
        for (XWPFTableCell c : row.getTableCells()) {
            while (c.getParagraphs().size() > 1) c.removeParagraph(1);
            for (XWPFParagraph p : c.getParagraphs()) deleteChars(p, 0, WordDoc.paraText(p).length());
        }
        table.addRow(row, cell.getRow() + (below ? 1 : 0));
        reload = true;
        return true;
    }

    private boolean column(DocPosition cell, boolean right) {
        XWPFTable table = tableAt(cell);
        if (table == null || cell.getCol() < 0) return false;
        for (XWPFTableRow row : table.getRows()) {
            int at = Math.min(cell.getCol() + (right ? 1 : 0), row.getCtRow().sizeOfTcArray());
            CTTc tc = row.getCtRow().insertNewTc(at);
            tc.addNewP();
        }
        reload = true;
        return true;
    }

    /**
     * Table format [property] set to [value] over the cells [scope] picks around [cell] (0 the
     * cell, 1 its row, 2 its column, 3 the table): 1 cell fill (ARGB, 0 none), 2 vertical
     * alignment (0 top, 1 centre, 2 bottom), 3 table alignment (0 left, 1 centre, 2 right),
     * 4 borders shown (1) or not (0), 5 repeated header row, 6 cell formatting cleared. Style
     * presets (0) are not modelled.
     */
    private boolean tableFormat(DocPosition cell, int scope, int property, int value) {
        XWPFTable table = tableAt(cell);
        if (table == null || property == 0) return false;
        if (property == 3) {
            TableRowAlign[] aligns = {TableRowAlign.LEFT, TableRowAlign.CENTER, TableRowAlign.RIGHT};
            table.setTableAlignment(aligns[Math.max(0, Math.min(2, value))]);
            return true;
        }
        if (property == 4) {
            XWPFTable.XWPFBorderType type = value != 0 ? XWPFTable.XWPFBorderType.SINGLE : XWPFTable.XWPFBorderType.NONE;
            table.setTopBorder(type, 4, 0, "000000");
            table.setBottomBorder(type, 4, 0, "000000");
            table.setLeftBorder(type, 4, 0, "000000");
            table.setRightBorder(type, 4, 0, "000000");
            table.setInsideHBorder(type, 4, 0, "000000");
            table.setInsideVBorder(type, 4, 0, "000000");
            return true;
        }
        List<XWPFTableRow> rows = table.getRows();
        for (int r = 0; r < rows.size(); r++) {
            if ((scope == 0 || scope == 1) && r != cell.getRow()) continue;
            if (property == 5) {
                rows.get(r).setRepeatHeader(value != 0);
                continue;
            }
            List<XWPFTableCell> cells = rows.get(r).getTableCells();
            for (int c = 0; c < cells.size(); c++) {
                if ((scope == 0 || scope == 2) && c != cell.getCol()) continue;
                XWPFTableCell target = cells.get(c);
                if (property == 1 || property == 6) {
                    if (target.getCTTc().isSetTcPr() && target.getCTTc().getTcPr().isSetShd()) target.getCTTc().getTcPr().unsetShd();
                    if (property == 1 && value != 0) target.setColor(hex(value));
                }
                if (property == 2 || property == 6) {
                    XWPFTableCell.XWPFVertAlign[] aligns = {XWPFTableCell.XWPFVertAlign.TOP,
                            XWPFTableCell.XWPFVertAlign.CENTER, XWPFTableCell.XWPFVertAlign.BOTTOM};
                    target.setVerticalAlignment(aligns[property == 6 ? 0 : Math.max(0, Math.min(2, value))]);
                }
            }
        }
        return true;
    }

    private boolean dropTable(DocPosition cell) {
        if (tableAt(cell) == null) return false;
        d.doc.removeBodyElement(cell.getTop());
        if (d.doc.getBodyElements().isEmpty()) d.doc.createParagraph();
        d.focus = WordDoc.pos(Math.max(0, cell.getTop() - 1), -1, -1, -1, 0);
        d.anchor = d.focus;
        return true;
    }

    private boolean dropRow(DocPosition cell) {
        XWPFTable table = tableAt(cell);
        if (table == null || cell.getRow() < 0) return false;
        if (table.getRows().size() == 1) return dropTable(cell);
        table.removeRow(cell.getRow());
        return true;
    }

    private boolean dropColumn(DocPosition cell) {
        XWPFTable table = tableAt(cell);
        if (table == null || cell.getCol() < 0) return false;
        for (XWPFTableRow row : table.getRows()) {
            if (row.getTableCells().size() <= 1) return dropTable(cell);
        }
        for (XWPFTableRow row : table.getRows()) {
            if (cell.getCol() < row.getTableCells().size()) row.removeCell(cell.getCol());
        }
        return true;
    }
}
