// Stand-in for the workbook model of libvdengine's spreadsheet part (behind
// com.sysafen.ezteditor.core.engine.VdSheetNative), which cannot be had: one open workbook held by
// Apache POI (XSSF, or HSSF for a legacy .xls) with its formula evaluator, the grid geometry the
// sheet screen reads (pixels at zoom 1) and the undo/redo history of applied batches.
package nativestub.vdengine;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** One workbook open in the stand-in engine, found by the handle the natives hand out. */
final class SheetBook {
    /** POI column-width units per pixel, so the default 8 characters (2048 units) are 64 px. */
    private static final float UNITS_PER_PX = 32f;
    /** Undo steps kept; older steps are dropped. */
    private static final int MAX_UNDO = 50;

    private static final Map<Long, SheetBook> BOOKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    Workbook wb;
    FormulaEvaluator evaluator;
    final DataFormatter formatter = new DataFormatter();
    private final Deque<byte[]> undo = new ArrayDeque<>();
    private final Deque<byte[]> redo = new ArrayDeque<>();

    private SheetBook(Workbook wb) {
        adopt(wb);
    }

    /** Registers [wb] and gives its handle (never 0). */
    static long register(Workbook wb) {
        long handle = NEXT.getAndIncrement();
        BOOKS.put(handle, new SheetBook(wb));
        return handle;
    }

    /** The book of [handle]; a closed or unknown handle throws, as a native call on it would fail. */
    static SheetBook of(long handle) {
        SheetBook book = BOOKS.get(handle);
        if (book == null) throw new IllegalStateException("No workbook for handle " + handle);
        return book;
    }

    /** Closes and forgets the workbook of [handle]. */
    static void destroy(long handle) {
        SheetBook book = BOOKS.remove(handle);
        if (book != null) {
            try {
                book.wb.close();
            } catch (IOException ignored) {
                // Nothing is written on close.
            }
        }
    }

    private void adopt(Workbook next) {
        wb = next;
        evaluator = wb.getCreationHelper().createFormulaEvaluator();
    }

    /** Sheet [index]; an index past the sheets throws, as the engine refuses it. */
    Sheet sheet(int index) {
        if (index < 0 || index >= wb.getNumberOfSheets()) throw new IllegalArgumentException("No sheet " + index);
        return wb.getSheetAt(index);
    }

    /** The cell at (row, col), null when it was never written. */
    static Cell cell(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        return r == null || col < 0 ? null : r.getCell(col);
    }

    /** The cell at (row, col), made (with its row) when missing. */
    static Cell cellOrCreate(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        if (r == null) r = sheet.createRow(row);
        Cell c = r.getCell(col);
        return c == null ? r.createCell(col) : c;
    }

    /** No cell, a blank one, or one holding "". */
    static boolean isEmpty(Cell c) {
        return c == null || c.getCellType() == CellType.BLANK
                || (c.getCellType() == CellType.STRING && c.getStringCellValue().isEmpty());
    }

    // ---- Values ----

    /** The cell's value as the user typed it: a formula with its "=", a number without ".0". */
    String input(Cell c) {
        if (c == null) return "";
        switch (c.getCellType()) {
            case FORMULA: return "=" + c.getCellFormula();
            case NUMERIC: return org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(c) ? display(c) : plain(c.getNumericCellValue());
            case BOOLEAN: return c.getBooleanCellValue() ? "TRUE" : "FALSE";
            case ERROR: return display(c);
            case STRING: return c.getStringCellValue();
            default: return "";
        }
    }

    /** The evaluated value in the cell's number format; an uncomputable formula shows "#VALUE!". */
    String display(Cell c) {
        if (isEmpty(c)) return null;
        try {
            return formatter.formatCellValue(c, evaluator);
        } catch (RuntimeException e) {
            return "#VALUE!";
        }
    }

    /** The evaluated number of a numeric cell or formula, null for any other cell. */
    Double number(Cell c) {
        if (c == null) return null;
        try {
            if (c.getCellType() == CellType.NUMERIC) return c.getNumericCellValue();
            if (c.getCellType() == CellType.FORMULA) {
                org.apache.poi.ss.usermodel.CellValue v = evaluator.evaluate(c);
                if (v != null && v.getCellType() == CellType.NUMERIC) return v.getNumberValue();
            }
        } catch (RuntimeException ignored) {
            // A formula that cannot be computed counts as non-numeric.
        }
        return null;
    }

    /** [d] as typed: 10.0 is "10", 0.1 is "0.1". */
    static String plain(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** Drops every computed result, so formulas read the new values after a change. */
    void recalc() {
        evaluator.clearAllCachedResultValues();
    }

    // ---- Geometry (pixels at zoom 1) ----

    /** Width of [col] in pixels (0 when hidden). */
    static float colW(Sheet s, int col) {
        if (s.isColumnHidden(col)) return 0f;
        return s.getColumnWidth(col) / UNITS_PER_PX;
    }

    /** Sets [col] to [px] pixels wide (POI keeps at most 255 characters). */
    static void setColW(Sheet s, int col, float px) {
        s.setColumnWidth(col, Math.max(0, Math.min(255 * 256, Math.round(px * UNITS_PER_PX))));
    }

    /** The sheet's default row height in pixels (points × 4/3; 15 pt is 20 px). */
    static float defRowH(Sheet s) {
        return s.getDefaultRowHeightInPoints() * 4f / 3f;
    }

    /** Height of [row] in pixels (0 when hidden). */
    static float rowH(Sheet s, int row) {
        Row r = s.getRow(row);
        if (r == null) return defRowH(s);
        if (r.getZeroHeight()) return 0f;
        return r.getHeightInPoints() * 4f / 3f;
    }

    /** Sets [row] to [px] pixels high. */
    static void setRowH(Sheet s, int row, float px) {
        Row r = s.getRow(row);
        if (r == null) r = s.createRow(row);
        r.setHeightInPoints(px * 3f / 4f);
    }

    /** Left edge of [col]. */
    static float colPos(Sheet s, int col) {
        float x = 0f;
        for (int c = 0; c < col; c++) x += colW(s, c);
        return x;
    }

    /** Top edge of [row]: the default height per row, corrected by the rows that exist above it. */
    static float rowPos(Sheet s, int row) {
        float def = defRowH(s);
        float y = row * def;
        for (Row r : s) {
            if (r.getRowNum() >= row) continue;
            y += rowH(s, r.getRowNum()) - def;
        }
        return y;
    }

    /** Edges of [count] columns (or rows) from [from]. */
    static float[] offsets(Sheet s, boolean cols, int from, int count) {
        float[] out = new float[Math.max(0, count)];
        if (out.length == 0) return out;
        float p = cols ? colPos(s, from) : rowPos(s, from);
        for (int i = 0; i < out.length; i++) {
            out[i] = p;
            p += cols ? colW(s, from + i) : rowH(s, from + i);
        }
        return out;
    }

    /** The index whose span holds grid position [g]: -1 before the grid. */
    static int indexAt(Sheet s, boolean cols, float g, int limit) {
        if (g < 0) return -1;
        float p = 0f;
        for (int i = 0; i < limit; i++) {
            float next = p + (cols ? colW(s, i) : rowH(s, i));
            if (g < next) return i;
            p = next;
            // Past the rows that exist, the rest have the default height: jump there at once.
            if (!cols && i > s.getLastRowNum()) {
                float def = defRowH(s);
                return (int) Math.min(limit - 1, i + 1 + Math.floor((g - p) / def));
            }
        }
        return limit - 1;
    }

    /** The merged region holding the cell, or null. */
    static CellRangeAddress mergeAt(Sheet s, int row, int col) {
        for (CellRangeAddress m : s.getMergedRegions()) if (m.isInRange(row, col)) return m;
        return null;
    }

    /** Frozen rows and columns: [rows, cols]. */
    static int[] freeze(Sheet s) {
        PaneInformation p = s.getPaneInformation();
        if (p == null || !p.isFreezePane()) return new int[] {0, 0};
        return new int[] {p.getHorizontalSplitPosition(), p.getVerticalSplitPosition()};
    }

    /** Last used row and column of the sheet (0 when empty). */
    static int[] used(Sheet s) {
        int maxRow = 0;
        int maxCol = 0;
        for (Row r : s) {
            for (Cell c : r) {
                if (isEmpty(c)) continue;
                maxRow = Math.max(maxRow, r.getRowNum());
                maxCol = Math.max(maxCol, c.getColumnIndex());
            }
        }
        return new int[] {maxRow, maxCol};
    }

    // ---- Undo ----

    /** Saves the workbook as it is, before a batch changes it. */
    void remember() {
        undo.push(snapshot());
        if (undo.size() > MAX_UNDO) undo.removeLast();
        redo.clear();
    }

    /** Drops the last saved state when the batch changed nothing. */
    void forgetLast() {
        if (!undo.isEmpty()) undo.pop();
    }

    /** Puts back the state saved by the last [remember] (a batch that failed half-way). */
    void rollback() {
        if (!undo.isEmpty()) adopt(load(undo.pop(), wb instanceof HSSFWorkbook));
    }

    /** Whether a batch can be undone. */
    boolean canUndo() {
        return !undo.isEmpty();
    }

    /** Whether an undone batch can be applied again. */
    boolean canRedo() {
        return !redo.isEmpty();
    }

    /** Goes one step back ([back]) or forward; false when there is none. */
    boolean step(boolean back) {
        Deque<byte[]> from = back ? undo : redo;
        Deque<byte[]> to = back ? redo : undo;
        if (from.isEmpty()) return false;
        to.push(snapshot());
        adopt(load(from.pop(), wb instanceof HSSFWorkbook));
        return true;
    }

    /** The workbook's bytes as it stands, in its own format. */
    byte[] snapshot() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            wb.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot keep an undo step", e);
        }
    }

    /** A workbook from [snapshot] bytes: HSSF when [legacy], else XSSF. */
    static Workbook load(byte[] bytes, boolean legacy) {
        try {
            return legacy ? new HSSFWorkbook(new ByteArrayInputStream(bytes)) : new XSSFWorkbook(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot restore the workbook", e);
        }
    }
}
