// Stand-in for libvdengine's spreadsheet edit step (VdSheetNative.applyOps), which cannot be had:
// decodes a com.sysafen.ezteditor.core.engine.SheetOpBatch and does its ops on the Apache POI
// workbook of a SheetBook (cells typed or written, styles, merges, rows and columns, sizes, freeze
// and sheets).
package nativestub.vdengine;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Applies one encoded SheetOpBatch to a workbook. */
final class SheetOps {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private final SheetBook book;
    private final ByteBuffer in;
    private boolean changed;
    private boolean structural;
    /** Whether a cell's content changed, so formulas elsewhere may show new values. */
    private boolean content;
    private int r1 = Integer.MAX_VALUE;
    private int c1 = Integer.MAX_VALUE;
    private int r2 = -1;
    private int c2 = -1;
    /** Derived styles of this batch by (old style, change), so equal cells share one style. */
    private final Map<String, CellStyle> derived = new HashMap<>();

    private SheetOps(SheetBook book, byte[] ops) {
        this.book = book;
        this.in = ByteBuffer.wrap(ops).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Runs the batch as one undo step. The answer is (changed, structural, r1, c1, r2, c2): the
     * range is -1 when a repaint of the whole sheet is needed (a structural change, or a content
     * change formulas elsewhere may read).
     */
    static int[] apply(SheetBook book, byte[] ops) {
        book.remember();
        SheetOps run = new SheetOps(book, ops);
        try {
            int count = run.in.getInt();
            for (int i = 0; i < count; i++) run.op(run.in.get() & 0xFF);
        } catch (RuntimeException e) {
            // A half-applied batch is rolled back, so the workbook stays as before it.
            book.rollback();
            throw e;
        }
        if (!run.changed) {
            book.forgetLast();
            return new int[] {0, 0, -1, -1, -1, -1};
        }
        book.recalc();
        boolean whole = run.structural || run.content || run.r2 < 0;
        return new int[] {1, run.structural ? 1 : 0, whole ? -1 : run.r1, whole ? -1 : run.c1,
                whole ? -1 : run.r2, whole ? -1 : run.c2};
    }

    /** Decodes and does one op of SheetOpBatch's opcode [code]. */
    private void op(int code) {
        Workbook wb = book.wb;
        switch (code) {
            case 1: { // add sheet
                int index = in.getInt();
                String name = str();
                Sheet s = wb.createSheet(name);
                wb.setSheetOrder(s.getSheetName(), Math.max(0, Math.min(index, wb.getNumberOfSheets() - 1)));
                sheetsChanged();
                break;
            }
            case 2: { // delete sheet
                int index = in.getInt();
                if (wb.getNumberOfSheets() <= 1) throw new IllegalStateException("A workbook keeps one sheet");
                wb.removeSheetAt(index);
                sheetsChanged();
                break;
            }
            case 3: { // duplicate sheet to index + 1
                int index = in.getInt();
                Sheet copy = wb.cloneSheet(index);
                wb.setSheetOrder(copy.getSheetName(), index + 1);
                sheetsChanged();
                break;
            }
            case 4: { // rename sheet
                int index = in.getInt();
                wb.setSheetName(index, str());
                sheetsChanged();
                break;
            }
            case 5: { // freeze
                Sheet s = book.sheet(in.getInt());
                int rows = in.getInt();
                int cols = in.getInt();
                s.createFreezePane(cols, rows);
                structure();
                break;
            }
            case 6:
            case 7: { // column widths, row heights
                Sheet s = book.sheet(in.getInt());
                for (int n = in.getInt(); n > 0; n--) {
                    int index = in.getInt();
                    float size = in.getFloat();
                    if (code == 6) SheetBook.setColW(s, index, size); else SheetBook.setRowH(s, index, size);
                }
                structure();
                break;
            }
            case 8: insertRows(book.sheet(in.getInt()), in.getInt(), in.getInt()); break;
            case 9: insertCols(book.sheet(in.getInt()), in.getInt(), in.getInt()); break;
            case 10: deleteRows(book.sheet(in.getInt()), in.getInt(), in.getInt()); break;
            case 11: deleteCols(book.sheet(in.getInt()), in.getInt(), in.getInt()); break;
            case 20: { // cell text, as typed
                Sheet s = book.sheet(in.getInt());
                int row = in.getInt();
                int col = in.getInt();
                typed(s, row, col, str());
                break;
            }
            case 21: cells(book.sheet(in.getInt())); break;
            case 22: clear(); break;
            case 23:
            case 24: merge(code == 23); break;
            case 25: { // wrap
                int[] r = range();
                boolean wrap = in.get() != 0;
                restyle(r, "w" + wrap, (st, cell) -> st.setWrapText(wrap));
                break;
            }
            case 26: { // number format
                int[] r = range();
                String fmt = str();
                short f = wb.createDataFormat().getFormat(fmt);
                restyle(r, "n" + fmt, (st, cell) -> st.setDataFormat(f));
                break;
            }
            case 27: style(); break;
            default: throw new IllegalArgumentException("Unknown sheet op " + code);
        }
    }

    // ---- Decoding ----

    /** A SheetOpBatch string: int32 byte length (-1 for null), then UTF-8. */
    private String str() {
        int len = in.getInt();
        if (len < 0) return null;
        byte[] b = new byte[len];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** A range's sheet, r1, c1, r2, c2 (the sheet must exist). */
    private int[] range() {
        int[] r = {in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt()};
        book.sheet(r[0]);
        return r;
    }

    private void sheetsChanged() {
        changed = true;
        structural = true;
        content = true;
    }

    private void structure() {
        changed = true;
        structural = true;
    }

    private void touch(int row, int col, int row2, int col2) {
        changed = true;
        r1 = Math.min(r1, row);
        c1 = Math.min(c1, col);
        r2 = Math.max(r2, row2);
        c2 = Math.max(c2, col2);
    }

    // ---- Cells ----

    /** Sets a cell as typed: "" empties it, "=..." is a formula, numbers and TRUE/FALSE are parsed. */
    void typed(Sheet s, int row, int col, String text) {
        touch(row, col, row, col);
        content = true;
        if (text == null || text.isEmpty()) {
            Cell c = SheetBook.cell(s, row, col);
            if (c != null) c.setBlank();
            return;
        }
        Cell c = SheetBook.cellOrCreate(s, row, col);
        // A value set on a formula cell would only replace its cached result: drop the formula first.
        c.setBlank();
        String t = text.trim();
        if (text.startsWith("=") && text.length() > 1) {
            c.setCellFormula(text.substring(1));
        } else if (NUMBER.matcher(t).matches()) {
            c.setCellValue(Double.parseDouble(t));
        } else if (t.endsWith("%") && NUMBER.matcher(t.substring(0, t.length() - 1)).matches()) {
            c.setCellValue(Double.parseDouble(t.substring(0, t.length() - 1)) / 100d);
            restyleCell(c, "n0%", (st, cell) -> st.setDataFormat(book.wb.createDataFormat().getFormat("0%")));
        } else if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
            c.setCellValue(Boolean.parseBoolean(t.toLowerCase()));
        } else {
            c.setCellValue(text);
        }
    }

    /** Typed cell values (value, formula, style index) written without parsing. */
    private void cells(Sheet s) {
        content = true;
        for (int n = in.getInt(); n > 0; n--) {
            int row = in.getInt();
            int col = in.getInt();
            in.get();   // hasV: a patch without a value leaves the cell blank
            boolean hasNum = in.get() != 0;
            double num = in.getDouble();
            String text = str();
            int bool = in.getInt();
            int err = in.getInt();
            String formula = str();
            int style = in.getInt();
            touch(row, col, row, col);
            Cell c = SheetBook.cellOrCreate(s, row, col);
            c.setBlank();
            if (formula != null && !formula.isEmpty()) {
                c.setCellFormula(formula.startsWith("=") ? formula.substring(1) : formula);
            } else if (hasNum) {
                c.setCellValue(num);
            } else if (text != null) {
                c.setCellValue(text);
            } else if (bool >= 0) {
                c.setCellValue(bool == 1);
            } else if (err >= 0 && FormulaError.isValidCode(err)) {
                c.setCellErrorValue((byte) err);
            }
            if (style >= 0 && style < book.wb.getNumCellStyles()) c.setCellStyle(book.wb.getCellStyleAt(style));
        }
    }

    /** what: 1 contents, 2 formats, 3 both. */
    private void clear() {
        int[] r = range();
        int what = in.getInt();
        Sheet s = book.sheet(r[0]);
        touch(r[1], r[2], r[3], r[4]);
        if ((what & 1) != 0) content = true;
        for (int row = r[1]; row <= Math.min(r[3], s.getLastRowNum()); row++) {
            Row rw = s.getRow(row);
            if (rw == null) continue;
            for (int col = r[2]; col <= Math.min(r[4], Math.max(0, rw.getLastCellNum() - 1)); col++) {
                Cell c = rw.getCell(col);
                if (c == null) continue;
                if ((what & 1) != 0) c.setBlank();
                if ((what & 2) != 0) c.setCellStyle(book.wb.getCellStyleAt(0));
            }
        }
    }

    /** Merges the range ([on]) or unmerges it; merges it overlaps are dropped first either way. */
    private void merge(boolean on) {
        int[] r = range();
        Sheet s = book.sheet(r[0]);
        CellRangeAddress area = new CellRangeAddress(r[1], r[3], r[2], r[4]);
        for (int i = s.getNumMergedRegions() - 1; i >= 0; i--) {
            if (s.getMergedRegion(i).intersects(area)) s.removeMergedRegion(i);
        }
        if (on && area.getNumberOfCells() > 1) s.addMergedRegion(area);
        structure();
    }

    // ---- Rows and columns ----

    /** Moves rows from [at] down by [count]; formulas follow their cells (POI's shift). */
    private void insertRows(Sheet s, int at, int count) {
        if (count <= 0) return;
        if (at <= s.getLastRowNum()) s.shiftRows(at, s.getLastRowNum(), count, true, false);
        sheetsChanged();
    }

    /** Removes [count] rows from [at] and moves the rows below up. */
    private void deleteRows(Sheet s, int at, int count) {
        if (count <= 0) return;
        for (int row = at; row < at + count; row++) {
            Row r = s.getRow(row);
            if (r != null) s.removeRow(r);
        }
        int last = s.getLastRowNum();
        if (at + count <= last) s.shiftRows(at + count, last, -count, true, false);
        sheetsChanged();
    }

    /** Moves the used columns from [at] right by [count]. */
    private void insertCols(Sheet s, int at, int count) {
        if (count <= 0) return;
        int last = SheetBook.used(s)[1];
        if (at <= last) s.shiftColumns(at, last, count);
        sheetsChanged();
    }

    /** Empties [count] columns from [at] and moves the used columns to their right left. */
    private void deleteCols(Sheet s, int at, int count) {
        if (count <= 0) return;
        for (Row r : s) {
            for (int col = at; col < at + count; col++) {
                Cell c = r.getCell(col);
                if (c != null) r.removeCell(c);
            }
        }
        int last = SheetBook.used(s)[1];
        if (at + count <= last) s.shiftColumns(at + count, last, -count);
        sheetsChanged();
    }

    // ---- Styles ----

    /** Changes one cell's style; [key] names the change so equal results share one style. */
    interface Change {
        void apply(CellStyle style, Cell cell);
    }

    private void restyle(int[] r, String key, Change change) {
        Sheet s = book.sheet(r[0]);
        touch(r[1], r[2], r[3], r[4]);
        for (int row = r[1]; row <= r[3]; row++) {
            for (int col = r[2]; col <= r[4]; col++) {
                restyleCell(SheetBook.cellOrCreate(s, row, col), key, change);
            }
        }
    }

    private void restyleCell(Cell c, String key, Change change) {
        CellStyle old = c.getCellStyle();
        String id = old.getIndex() + "|" + key;
        CellStyle next = derived.get(id);
        if (next == null) {
            next = book.wb.createCellStyle();
            next.cloneStyleFrom(old);
            change.apply(next, c);
            derived.put(id, next);
        }
        c.setCellStyle(next);
        changed = true;
    }

    /** A font like [old] with the patch's font fields; fonts of equal fields are shared. */
    private Font font(Font old, int mask, String name, float size, int flags, int color) {
        Workbook wb = book.wb;
        boolean bold = (mask & 8) != 0 ? (flags & 1) != 0 : old.getBold();
        boolean italic = (mask & 16) != 0 ? (flags & 2) != 0 : old.getItalic();
        byte underline = (mask & 32) != 0 ? ((flags & 4) != 0 ? Font.U_SINGLE : Font.U_NONE) : old.getUnderline();
        boolean strike = (mask & 64) != 0 ? (flags & 8) != 0 : old.getStrikeout();
        String fontName = (mask & 2) != 0 && name != null && !name.isEmpty() ? name : old.getFontName();
        short height = (mask & 4) != 0 && size > 0 ? (short) Math.round(size * 20) : old.getFontHeight();
        Font f = wb.createFont();
        f.setBold(bold);
        f.setItalic(italic);
        f.setUnderline(underline);
        f.setStrikeout(strike);
        f.setFontName(fontName);
        f.setFontHeight(height);
        if (f instanceof XSSFFont && old instanceof XSSFFont) {
            XSSFColor c = (mask & 128) != 0 ? argb(color) : ((XSSFFont) old).getXSSFColor();
            if (c != null) ((XSSFFont) f).setColor(c);
        } else {
            f.setColor(old.getColor());
        }
        return f;
    }

    private static XSSFColor argb(int argb) {
        return new XSSFColor(new byte[] {(byte) (argb >>> 24), (byte) (argb >>> 16), (byte) (argb >>> 8), (byte) argb}, null);
    }

    /** The SheetStylePatch fields named in its mask, on every cell of the range. */
    private void style() {
        int[] r = range();
        int mask = in.getInt();
        String numFmt = str();
        String fontName = str();
        float size = in.getFloat();
        int flags = in.getInt();
        int fontColor = in.getInt();
        int fillColor = in.getInt();
        int edges = in.getInt();
        int line = in.getInt();
        int borderColor = in.getInt();
        int alignH = in.getInt();
        int alignV = in.getInt();
        boolean wrap = in.get() != 0;
        String base = mask + "|" + numFmt + "|" + fontName + "|" + size + "|" + flags + "|" + fontColor + "|"
                + fillColor + "|" + edges + "|" + line + "|" + borderColor + "|" + alignH + "|" + alignV + "|" + wrap;
        Sheet s = book.sheet(r[0]);
        Map<Integer, Font> fonts = new HashMap<>();
        touch(r[1], r[2], r[3], r[4]);
        for (int row = r[1]; row <= r[3]; row++) {
            for (int col = r[2]; col <= r[4]; col++) {
                // Border sides depend on where the cell stands in the range (outer edge or inside).
                boolean left = (col == r[2] ? (edges & 1) : (edges & 16)) != 0;
                boolean top = (row == r[1] ? (edges & 2) : (edges & 16)) != 0;
                boolean right = (col == r[4] ? (edges & 4) : (edges & 16)) != 0;
                boolean bottom = (row == r[3] ? (edges & 8) : (edges & 16)) != 0;
                String key = base + "|" + left + top + right + bottom;
                restyleCell(SheetBook.cellOrCreate(s, row, col), key, (st, cell) -> {
                    if ((mask & 1) != 0 && numFmt != null) st.setDataFormat(book.wb.createDataFormat().getFormat(numFmt));
                    if ((mask & (2 | 4 | 8 | 16 | 32 | 64 | 128)) != 0) {
                        Font old = book.wb.getFontAt(st.getFontIndex());
                        Font f = fonts.computeIfAbsent(old.getIndex(), k -> font(old, mask, fontName, size, flags, fontColor));
                        st.setFont(f);
                    }
                    if ((mask & 256) != 0) {
                        if (fillColor == 0) {
                            st.setFillPattern(FillPatternType.NO_FILL);
                        } else if (st instanceof XSSFCellStyle) {
                            ((XSSFCellStyle) st).setFillForegroundColor(argb(fillColor));
                            st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                        }
                    }
                    if ((mask & 512) != 0) border(st, left, top, right, bottom, line, borderColor);
                    if ((mask & 1024) != 0) st.setAlignment(alignH == 1 ? HorizontalAlignment.LEFT
                            : alignH == 2 ? HorizontalAlignment.CENTER : alignH == 3 ? HorizontalAlignment.RIGHT
                            : HorizontalAlignment.GENERAL);
                    if ((mask & 2048) != 0) st.setVerticalAlignment(alignV == 0 ? VerticalAlignment.TOP
                            : alignV == 1 ? VerticalAlignment.CENTER : VerticalAlignment.BOTTOM);
                    if ((mask & 4096) != 0) st.setWrapText(wrap);
                });
            }
        }
    }

    /** Line 0 none, 1 thin, 2 medium, 3 thick, others thin; sides not named stay as they were. */
    private static void border(CellStyle st, boolean left, boolean top, boolean right, boolean bottom, int line, int color) {
        BorderStyle b = line == 0 ? BorderStyle.NONE : line == 2 ? BorderStyle.MEDIUM : line == 3 ? BorderStyle.THICK : BorderStyle.THIN;
        XSSFColor c = line != 0 && st instanceof XSSFCellStyle ? argb(color == 0 ? 0xFF000000 : color) : null;
        if (left) { st.setBorderLeft(b); if (c != null) ((XSSFCellStyle) st).setLeftBorderColor(c); }
        if (top) { st.setBorderTop(b); if (c != null) ((XSSFCellStyle) st).setTopBorderColor(c); }
        if (right) { st.setBorderRight(b); if (c != null) ((XSSFCellStyle) st).setRightBorderColor(c); }
        if (bottom) { st.setBorderBottom(b); if (c != null) ((XSSFCellStyle) st).setBottomBorderColor(c); }
    }

    /** Rows of a CSV text split on [sep], with "..." quoting and "" as a quote inside. */
    static List<List<String>> csvRows(String text, char sep) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') { cell.append('"'); i++; }
                else if (ch == '"') quoted = false;
                else cell.append(ch);
            } else if (ch == '"' && cell.length() == 0) {
                quoted = true;
            } else if (ch == sep) {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (ch == '\n' || ch == '\r') {
                if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append(ch);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    /** Fills sheet 0 of [book] with [rows], each value as if typed. */
    static void fill(SheetBook book, List<List<String>> rows) {
        SheetOps run = new SheetOps(book, new byte[0]);
        Sheet s = book.sheet(0);
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < rows.get(r).size(); c++) run.typed(s, r, c, rows.get(r).get(c));
        }
    }
}
