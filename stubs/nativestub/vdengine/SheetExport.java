// Stand-in for libvdengine's spreadsheet drawing and export (VdSheetNative.renderTile,
// exportXlsx, exportPdf), which cannot be had: a tile is the grid and the cells' shown text drawn
// plainly on an Android canvas; XLSX is the Apache POI workbook written out (a legacy .xls copied
// into XSSF first); PDF is each sheet's shown text as a table drawn by Apache PDFBox.
package nativestub.vdengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Tiles and exports of a SheetBook. */
final class SheetExport {
    private SheetExport() {
    }

    /**
     * Draws the grid area ([x], [y], [width], [height]) of sheet [si] at [scale] bitmap pixels per
     * grid unit: white ground, light cell lines, each cell's shown text at its left, bold where
     * the cell's font is.
     */
    static void renderTile(SheetBook book, int si, float x, float y, float width, float height, float scale, Bitmap bitmap) {
        Sheet s = book.sheet(si);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        canvas.translate(-x, -y);
        Paint line = new Paint();
        line.setColor(0xFFDADCE0);
        line.setStrokeWidth(1f / scale);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        int col0 = Math.max(0, SheetBook.indexAt(s, true, x, 16384));
        int col1 = SheetBook.indexAt(s, true, x + width, 16384);
        int row0 = Math.max(0, SheetBook.indexAt(s, false, y, 1048576));
        int row1 = SheetBook.indexAt(s, false, y + height, 1048576);
        float[] xs = SheetBook.offsets(s, true, col0, col1 - col0 + 2);
        float[] ys = SheetBook.offsets(s, false, row0, row1 - row0 + 2);
        for (float gx : xs) canvas.drawLine(gx, y, gx, y + height, line);
        for (float gy : ys) canvas.drawLine(x, gy, x + width, gy, line);
        for (int r = row0; r <= row1; r++) {
            Row row = s.getRow(r);
            if (row == null) continue;
            for (int c = col0; c <= col1; c++) {
                String shown = book.display(row.getCell(c));
                if (shown == null) continue;
                Cell cell = row.getCell(c);
                org.apache.poi.ss.usermodel.Font f = book.wb.getFontAt(cell.getCellStyle().getFontIndex());
                text.setFakeBoldText(f.getBold());
                text.setTextSize(f.getFontHeightInPoints() * 4f / 3f);
                float top = ys[r - row0];
                float h = ys[r - row0 + 1] - top;
                canvas.drawText(shown, xs[c - col0] + 3f, top + h - 5f, text);
            }
        }
    }

    /** The workbook as XLSX bytes, formulas computed so a reader sees their values. */
    static byte[] xlsx(SheetBook book) throws IOException {
        try {
            book.evaluator.evaluateAll();
        } catch (RuntimeException ignored) {
            // A formula the evaluator cannot compute is written without a cached value.
        }
        Workbook out = book.wb instanceof XSSFWorkbook ? book.wb : copy(book);
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            out.write(bytes);
            return bytes.toByteArray();
        }
    }

    /** A legacy workbook's sheets, values and formulas in a new XSSF workbook. */
    private static Workbook copy(SheetBook book) {
        XSSFWorkbook out = new XSSFWorkbook();
        for (int i = 0; i < book.wb.getNumberOfSheets(); i++) {
            Sheet from = book.wb.getSheetAt(i);
            Sheet to = out.createSheet(from.getSheetName());
            for (Row row : from) {
                for (Cell c : row) {
                    Cell d = SheetBook.cellOrCreate(to, row.getRowNum(), c.getColumnIndex());
                    if (c.getCellType() == CellType.FORMULA) d.setCellFormula(c.getCellFormula());
                    else if (c.getCellType() == CellType.NUMERIC) d.setCellValue(c.getNumericCellValue());
                    else if (c.getCellType() == CellType.BOOLEAN) d.setCellValue(c.getBooleanCellValue());
                    else if (c.getCellType() == CellType.STRING) d.setCellValue(c.getStringCellValue());
                }
            }
        }
        return out;
    }

    /** Whether any of [sheets] (every sheet when empty) has a non-empty cell. */
    static boolean hasContent(SheetBook book, int[] sheets, boolean includeHidden) {
        for (int si : chosen(book, sheets, includeHidden)) {
            for (Row row : book.sheet(si)) for (Cell c : row) if (!SheetBook.isEmpty(c)) return true;
        }
        return false;
    }

    private static int[] chosen(SheetBook book, int[] sheets, boolean includeHidden) {
        if (sheets != null && sheets.length > 0) return sheets;
        return java.util.stream.IntStream.range(0, book.wb.getNumberOfSheets())
                .filter(i -> includeHidden || book.wb.getSheetVisibility(i) == org.apache.poi.ss.usermodel.SheetVisibility.VISIBLE)
                .toArray();
    }

    /**
     * PDF of [sheets] (every visible sheet when empty): per sheet its name, then its used cells'
     * shown text in a table of 90-point columns, on as many A4 pages as it takes.
     */
    static byte[] pdf(SheetBook book, int[] sheets, boolean includeHidden) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            float colW = 90f;
            float rowH = 16f;
            for (int si : chosen(book, sheets, includeHidden)) {
                Sheet s = book.sheet(si);
                int[] used = SheetBook.used(s);
                PDRectangle size = PDRectangle.A4;
                PDPage page = null;
                PDPageContentStream cs = null;
                float top = 0f;
                for (int r = -1; r <= used[0]; r++) {
                    if (cs == null || top - rowH < 40f) {
                        if (cs != null) cs.close();
                        page = new PDPage(size);
                        doc.addPage(page);
                        cs = new PDPageContentStream(doc, page);
                        top = size.getHeight() - 40f;
                    }
                    float bottom = top - rowH;
                    if (r < 0) {
                        text(cs, 40f, bottom + 4f, s.getSheetName(), PDType1Font.HELVETICA_BOLD);
                    } else {
                        int cols = Math.min(used[1] + 1, (int) ((size.getWidth() - 80f) / colW));
                        for (int c = 0; c < cols; c++) {
                            cs.addRect(40f + c * colW, bottom, colW, rowH);
                            String shown = book.display(SheetBook.cell(s, r, c));
                            if (shown != null) text(cs, 43f + c * colW, bottom + 4f, clip(shown), PDType1Font.HELVETICA);
                        }
                        cs.stroke();
                    }
                    top = bottom;
                }
                if (cs != null) cs.close();
            }
            if (doc.getNumberOfPages() == 0) doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static String clip(String s) {
        return s.length() > 14 ? s.substring(0, 13) + "…" : s;
    }

    /** Writes [s] at (x, y); characters the standard font cannot show become "?". */
    private static void text(PDPageContentStream cs, float x, float y, String s, PDType1Font font) throws IOException {
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            try {
                font.encode(ch);
                safe.append(ch);
            } catch (IllegalArgumentException | IOException e) {
                safe.append('?');
            }
        }
        cs.beginText();
        cs.setFont(font, 10f);
        cs.newLineAtOffset(x, y);
        cs.showText(safe.toString());
        cs.endText();
    }
}
