// Stand-in for the spreadsheet part of libvdengine behind
// com.sysafen.ezteditor.core.engine.VdSheetNative, which cannot be had: under Robolectric this shadow
// gives its natives Java bodies. Workbooks are held by Apache POI (XSSF with its formula evaluator;
// HSSF for a legacy .xls) in SheetBook, edited by SheetOps and drawn or exported by SheetExport;
// ODS is read and written by odfdom (OdsConvert: sheets, values, formulas). Telling a legacy
// compound file's kind is done in Java. Natives not listed keep Robolectric's default answer.
// Registered with the package instrumented (robolectric.properties).
package nativestub.vdengine;

import android.graphics.Bitmap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Java bodies for VdSheetNative: workbooks through Apache POI; CFB sniffing by the stream names. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdSheetNative", isInAndroidSdk = false)
public class ShadowVdSheetNative {
    /** The last failure's message; shared by all threads, since sessions open off the main thread. */
    private static volatile String lastError = "";

    /** Why the last open, edit or export failed ("" before any failure). */
    @Implementation
    protected static String lastError() {
        return lastError;
    }

    private static long fail(String why) {
        lastError = why;
        return 0;
    }

    /**
     * Which legacy format a compound file holds, by the stream it carries: 1 Word
     * ("WordDocument"), 2 Excel ("Workbook" or "Book"), 3 PowerPoint ("PowerPoint Document"),
     * 4 HWP ("FileHeader"), 0 none of these or not a compound file.
     */
    @Implementation
    protected static int sniffCfb(byte[] data) {
        List<String> names = CompoundFile.entryNames(data);
        if (names.contains("WordDocument")) return 1;
        if (names.contains("Workbook") || names.contains("Book")) return 2;
        if (names.contains("PowerPoint Document")) return 3;
        if (names.contains("FileHeader")) return 4;
        return 0;
    }

    /** A new workbook with one empty sheet, "Sheet1". */
    @Implementation
    protected static long createEmpty() {
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.createSheet("Sheet1");
        return SheetBook.register(wb);
    }

    /** An .xlsx read by POI's XSSF; 0 with lastError when it is not one. */
    @Implementation
    protected static long openXlsx(byte[] data) {
        try {
            return SheetBook.register(new XSSFWorkbook(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            return fail("Not a readable XLSX workbook: " + e.getMessage());
        }
    }

    /** A legacy .xls read by POI's HSSF; 0 with lastError when it is not one. */
    @Implementation
    protected static long openXls(byte[] data) {
        try {
            return SheetBook.register(new HSSFWorkbook(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            return fail("Not a readable XLS workbook: " + e.getMessage());
        }
    }

    /** An .ods's sheets, values and formulas (OdsConvert); 0 with lastError when it is not one. */
    @Implementation
    protected static long openOds(byte[] data) {
        try {
            return SheetBook.register(OdsConvert.read(data));
        } catch (Exception e) {
            return fail("Not a readable ODS workbook: " + e.getMessage());
        }
    }

    /**
     * One sheet holding the rows of [text], each value as if typed. The separator is the one of
     * tab, semicolon and comma found most often in the first line (comma when none is).
     */
    @Implementation
    protected static long openCsv(String text) {
        String first = text.split("\\r?\\n", 2)[0];
        char sep = ',';
        long best = first.chars().filter(ch -> ch == ',').count();
        for (char c : new char[] {';', '\t'}) {
            long n = first.chars().filter(ch -> ch == c).count();
            if (n > best) {
                best = n;
                sep = c;
            }
        }
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.createSheet("Sheet1");
        long handle = SheetBook.register(wb);
        SheetOps.fill(SheetBook.of(handle), SheetOps.csvRows(text, sep));
        return handle;
    }

    /** Forgets the workbook of [doc]; its handle is no longer valid. */
    @Implementation
    protected static void destroy(long doc) {
        SheetBook.destroy(doc);
    }

    /** The keys SheetMeta.parse reads: sheets (with tables), active, undo state, defined names. */
    @Implementation
    protected static String meta(long doc) throws JSONException {
        SheetBook book = SheetBook.of(doc);
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < book.wb.getNumberOfSheets(); i++) {
            Sheet s = book.wb.getSheetAt(i);
            int[] used = SheetBook.used(s);
            int[] freeze = SheetBook.freeze(s);
            int cells = 0;
            for (Row r : s) for (Cell c : r) if (!SheetBook.isEmpty(c)) cells++;
            SheetVisibility v = book.wb.getSheetVisibility(i);
            JSONArray tables = new JSONArray();
            if (s instanceof XSSFSheet) {
                for (XSSFTable t : ((XSSFSheet) s).getTables()) {
                    tables.put(new JSONObject().put("name", t.getName())
                            .put("r1", t.getStartRowIndex()).put("c1", t.getStartColIndex())
                            .put("r2", t.getEndRowIndex()).put("c2", t.getEndColIndex())
                            .put("headerRows", t.getHeaderRowCount()).put("totalRows", t.getTotalsRowCount()));
                }
            }
            sheets.put(new JSONObject().put("name", s.getSheetName()).put("maxRow", used[0]).put("maxCol", used[1])
                    .put("cellCount", cells).put("freezeR", freeze[0]).put("freezeC", freeze[1])
                    .put("protected", s.getProtect())
                    .put("state", v == SheetVisibility.VISIBLE ? "visible" : v == SheetVisibility.HIDDEN ? "hidden" : "veryHidden")
                    .put("tables", tables));
        }
        JSONArray names = new JSONArray();
        for (Name n : book.wb.getAllNames()) {
            names.put(new JSONObject().put("name", n.getNameName()).put("formula", String.valueOf(n.getRefersToFormula()))
                    .put("localSheetId", n.getSheetIndex()).put("hidden", n.isHidden()));
        }
        return new JSONObject().put("sheets", sheets).put("active", book.wb.getActiveSheetIndex())
                .put("canUndo", book.canUndo()).put("canRedo", book.canRedo()).put("hasRichParts", false)
                .put("definedNames", names).toString();
    }

    /** The distinct font names the workbook's cells use. */
    @Implementation
    protected static String[] documentFontNames(long doc) {
        SheetBook book = SheetBook.of(doc);
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < book.wb.getNumberOfFonts(); i++) names.add(book.wb.getFontAt(i).getFontName());
        return names.toArray(new String[0]);
    }

    /** Tiles are drawn with the platform's font, so a font change needs no work here. */
    @Implementation
    protected static void fontsChanged(long doc) {
        SheetBook.of(doc);
    }

    @Implementation
    protected static void setActiveSheet(long doc, int sheet) {
        SheetBook book = SheetBook.of(doc);
        book.sheet(sheet);
        book.wb.setActiveSheet(sheet);
        book.wb.setSelectedTab(sheet);
    }

    /** What the user typed: a formula with its "=", a number without ".0", "" for an empty cell. */
    @Implementation
    protected static String cellInput(long doc, int sheet, int row, int col) {
        SheetBook book = SheetBook.of(doc);
        return book.input(SheetBook.cell(book.sheet(sheet), row, col));
    }

    /** The evaluated value in the cell's number format, null for an empty cell. */
    @Implementation
    protected static String cellDisplay(long doc, int sheet, int row, int col) {
        SheetBook book = SheetBook.of(doc);
        return book.display(SheetBook.cell(book.sheet(sheet), row, col));
    }

    /**
     * The stored value as it would be typed back (a formula with its "=", a plain number, the
     * text), null when empty: Replace all rewrites a cell from it, so a formula stays one.
     */
    @Implementation
    protected static String raw(long doc, int sheet, int row, int col) {
        SheetBook book = SheetBook.of(doc);
        Cell c = SheetBook.cell(book.sheet(sheet), row, col);
        return SheetBook.isEmpty(c) ? null : book.input(c);
    }

    /** The keys CellState.parse reads, from the cell's style and font (defaults for no cell). */
    @Implementation
    protected static String cellState(long doc, int sheet, int row, int col) throws JSONException {
        SheetBook book = SheetBook.of(doc);
        Sheet s = book.sheet(sheet);
        Cell c = SheetBook.cell(s, row, col);
        CellStyle st = c != null ? c.getCellStyle() : book.wb.getCellStyleAt(0);
        Font f = book.wb.getFontAt(st.getFontIndex());
        int alignH;
        switch (st.getAlignment()) {
            case LEFT: alignH = 1; break;
            case CENTER: case CENTER_SELECTION: alignH = 2; break;
            case RIGHT: alignH = 3; break;
            default: alignH = -1;
        }
        int alignV;
        switch (st.getVerticalAlignment()) {
            case TOP: alignV = 0; break;
            case CENTER: alignV = 1; break;
            default: alignV = 2;
        }
        long color = 0;
        if (f instanceof XSSFFont) color = argb(((XSSFFont) f).getXSSFColor());
        long fill = 0;
        if (st instanceof XSSFCellStyle && st.getFillPattern() == FillPatternType.SOLID_FOREGROUND) {
            fill = argb(((XSSFCellStyle) st).getFillForegroundColorColor());
        }
        return new JSONObject().put("b", f.getBold()).put("i", f.getItalic())
                .put("u", f.getUnderline() != Font.U_NONE).put("strike", f.getStrikeout())
                .put("sz", f.getFontHeightInPoints()).put("color", color).put("fill", fill)
                .put("alignH", alignH).put("alignV", alignV).put("wrap", st.getWrapText())
                .put("numFmt", st.getDataFormatString() == null ? "General" : st.getDataFormatString())
                .put("merged", SheetBook.mergeAt(s, row, col) != null).put("font", f.getFontName()).toString();
    }

    /** An unsigned ARGB value (0 for no colour or an automatic one). */
    private static long argb(XSSFColor color) {
        byte[] b = color == null ? null : color.getARGB();
        if (b == null || b.length < 4) return 0;
        return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
    }

    /** x, y, width, height of the cell, or of the whole merge it belongs to. */
    @Implementation
    protected static float[] cellRect(long doc, int sheet, int row, int col) {
        Sheet s = SheetBook.of(doc).sheet(sheet);
        CellRangeAddress m = SheetBook.mergeAt(s, row, col);
        int r1 = m == null ? row : m.getFirstRow();
        int c1 = m == null ? col : m.getFirstColumn();
        int r2 = m == null ? row : m.getLastRow();
        int c2 = m == null ? col : m.getLastColumn();
        float x = SheetBook.colPos(s, c1);
        float y = SheetBook.rowPos(s, r1);
        return new float[] {x, y, SheetBook.colPos(s, c2 + 1) - x, SheetBook.rowPos(s, r2 + 1) - y};
    }

    /** [row, col] under the point; [-1, -1] before the grid's top or left edge. */
    @Implementation
    protected static int[] hitCell(long doc, int sheet, float x, float y) {
        Sheet s = SheetBook.of(doc).sheet(sheet);
        int row = SheetBook.indexAt(s, false, y, 1048576);
        int col = SheetBook.indexAt(s, true, x, 16384);
        if (row < 0 || col < 0) return new int[] {-1, -1};
        return new int[] {row, col};
    }

    /**
     * GridInfo.from's layout: used width and height, default column width and row height,
     * frozen rows and columns, the frozen part's width and height, last used row and column.
     */
    @Implementation
    protected static float[] gridInfo(long doc, int sheet) {
        Sheet s = SheetBook.of(doc).sheet(sheet);
        int[] used = SheetBook.used(s);
        int[] freeze = SheetBook.freeze(s);
        return new float[] {SheetBook.colPos(s, used[1] + 1), SheetBook.rowPos(s, used[0] + 1),
                s.getDefaultColumnWidth() * 256 / 32f,
                SheetBook.defRowH(s), freeze[0], freeze[1], SheetBook.colPos(s, freeze[1]), SheetBook.rowPos(s, freeze[0]),
                used[0], used[1]};
    }

    /** Left edges of [count] columns from [colFrom], in pixels at zoom 1. */
    @Implementation
    protected static float[] colOffsets(long doc, int sheet, int colFrom, int count) {
        return SheetBook.offsets(SheetBook.of(doc).sheet(sheet), true, colFrom, count);
    }

    /** Top edges of [count] rows from [rowFrom], in pixels at zoom 1. */
    @Implementation
    protected static float[] rowOffsets(long doc, int sheet, int rowFrom, int count) {
        return SheetBook.offsets(SheetBook.of(doc).sheet(sheet), false, rowFrom, count);
    }

    /** [count of non-empty cells, sum, average, minimum, maximum] (the last four of numeric cells). */
    @Implementation
    protected static double[] selectionStats(long doc, int sheet, int r1, int c1, int r2, int c2) {
        SheetBook book = SheetBook.of(doc);
        Sheet s = book.sheet(sheet);
        long count = 0;
        int numbers = 0;
        double sum = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Row row : s) {
            if (row.getRowNum() < r1 || row.getRowNum() > r2) continue;
            for (Cell c : row) {
                if (c.getColumnIndex() < c1 || c.getColumnIndex() > c2 || SheetBook.isEmpty(c)) continue;
                count++;
                Double v = book.number(c);
                if (v == null) continue;
                numbers++;
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (numbers == 0) return new double[] {count, 0, 0, 0, 0};
        return new double[] {count, sum, sum / numbers, min, max};
    }

    /** Draws the grid area into [bitmap] (SheetExport.renderTile). */
    @Implementation
    protected static void renderTile(long doc, int sheet, float x, float y, float width, float height, float scale, Bitmap bitmap) {
        SheetExport.renderTile(SheetBook.of(doc), sheet, x, y, width, height, scale, bitmap);
    }

    /** Runs the SheetOpBatch; (changed, structural, r1, c1, r2, c2). A bad batch throws with why. */
    @Implementation
    protected static int[] applyOps(long doc, byte[] ops) {
        try {
            return SheetOps.apply(SheetBook.of(doc), ops);
        } catch (RuntimeException e) {
            lastError = String.valueOf(e.getMessage());
            throw e;
        }
    }

    /** Puts back the workbook as it was before the last batch; (1, 1, -1...) when there was one. */
    @Implementation
    protected static int[] undo(long doc) {
        return step(doc, true);
    }

    /** Applies again the last undone batch; (1, 1, -1...) when there was one. */
    @Implementation
    protected static int[] redo(long doc) {
        return step(doc, false);
    }

    private static int[] step(long doc, boolean back) {
        boolean moved = SheetBook.of(doc).step(back);
        return new int[] {moved ? 1 : 0, moved ? 1 : 0, -1, -1, -1, -1};
    }

    /** Every batch is its own undo step already, so there is no group to close. */
    @Implementation
    protected static void breakUndoGroup(long doc) {
        SheetBook.of(doc);
    }

    /** Records of (sheet, row, column, shown text) for SearchSnapshotCodec.decodeSheets. */
    @Implementation
    protected static byte[] searchSnapshot(long doc) {
        SheetBook book = SheetBook.of(doc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < book.wb.getNumberOfSheets(); i++) {
            for (Row row : book.wb.getSheetAt(i)) {
                for (Cell c : row) {
                    String shown = book.display(c);
                    if (shown == null || shown.isEmpty()) continue;
                    byte[] text = shown.getBytes(StandardCharsets.UTF_8);
                    out.write(ByteBuffer.allocate(16 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(i).putInt(row.getRowNum()).putInt(c.getColumnIndex()).putInt(text.length).put(text)
                            .array(), 0, 16 + text.length);
                }
            }
        }
        return out.toByteArray();
    }

    /** The workbook as XLSX; empty with lastError when it cannot be written. */
    @Implementation
    protected static byte[] exportXlsx(long doc) {
        try {
            return SheetExport.xlsx(SheetBook.of(doc));
        } catch (Exception e) {
            lastError = "Cannot write XLSX: " + e.getMessage();
            return new byte[0];
        }
    }

    /** The workbook's sheets, values and formulas as ODS; empty with lastError when it cannot be written. */
    @Implementation
    protected static byte[] exportOds(long doc) {
        try {
            return OdsConvert.write(SheetBook.of(doc));
        } catch (Exception e) {
            lastError = "Cannot write ODS: " + e.getMessage();
            return new byte[0];
        }
    }

    /** Every visible sheet's cells as a PDF table. */
    @Implementation
    protected static byte[] exportPdf(long doc) {
        return exportPdfOptions(doc, new int[0], false, false);
    }

    /** Print areas are not kept by this engine, so [usePrintAreas] prints the used range as well. */
    @Implementation
    protected static byte[] exportPdfOptions(long doc, int[] sheets, boolean includeHidden, boolean usePrintAreas) {
        try {
            return SheetExport.pdf(SheetBook.of(doc), sheets, includeHidden);
        } catch (Exception e) {
            lastError = "Cannot write PDF: " + e.getMessage();
            return new byte[0];
        }
    }

    /** Whether the PDF of those sheets would print a cell (this engine has no shapes or charts). */
    @Implementation
    protected static boolean hasPrintableContent(long doc, int[] sheets, boolean includeHidden, boolean usePrintAreas) {
        return SheetExport.hasContent(SheetBook.of(doc), sheets, includeHidden);
    }
}
