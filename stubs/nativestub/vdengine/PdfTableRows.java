// Stand-in for libvdengine's PDF table reader (VdNative.pdfAnalyzeTables, pdfToXlsx,
// pdfToXlsxSelected), which cannot be had: a page's text lines, read by Apache PDFBox, are the rows
// of one table per page (a line's cells split where two or more spaces or a tab stand), and the
// workbook is written by Apache POI with one sheet per table.
package nativestub.vdengine;

import com.sysafen.ezteditor.core.engine.PdfProgressListener;

import nativestub.ezpdf.EzPdfNative;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The text lines of a PDF's pages as table rows. */
final class PdfTableRows {
    private static final java.util.regex.Pattern NUMBER = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?");

    private PdfTableRows() {
    }

    /** One page's table: its 0-based page and rows of cells. */
    static final class Table {
        final int page;
        final List<List<String>> rows;

        Table(int page, List<List<String>> rows) {
            this.page = page;
            this.rows = rows;
        }

        int columns() {
            int n = 0;
            for (List<String> r : rows) n = Math.max(n, r.size());
            return n;
        }
    }

    /**
     * The tables of [pages] (every page when null or empty), one per page that has text, in page
     * order; [listener] hears stage 0 once per page read.
     */
    static List<Table> tables(long pdf, int[] pages, PdfProgressListener listener) {
        int count = EzPdfNative.pageCount(pdf);
        int[] wanted = pages == null || pages.length == 0 ? java.util.stream.IntStream.range(0, count).toArray() : pages;
        List<Table> out = new ArrayList<>();
        for (int i = 0; i < wanted.length; i++) {
            int page = wanted[i];
            if (listener != null) listener.onProgress(0, i, wanted.length);
            if (page < 0 || page >= count) continue;
            String text = EzPdfNative.copyText(pdf, page, 0f, 0f, EzPdfNative.pageWidth(pdf, page), EzPdfNative.pageHeight(pdf, page));
            if (text == null) continue;
            List<List<String>> rows = new ArrayList<>();
            for (String line : text.split("\\r?\\n")) {
                if (line.trim().isEmpty()) continue;
                rows.add(Arrays.asList(line.trim().split("\\t+| {2,}")));
            }
            if (!rows.isEmpty()) out.add(new Table(page, rows));
        }
        return out;
    }

    /** PdfTableAnalysis.parse's JSON: each table's index, page, number 1, size and cells. */
    static String analysis(List<Table> tables) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < tables.size(); i++) {
            Table t = tables.get(i);
            JSONArray cells = new JSONArray();
            for (int r = 0; r < t.rows.size(); r++) {
                for (int c = 0; c < t.rows.get(r).size(); c++) {
                    cells.put(new JSONObject().put("row", r).put("col", c).put("text", t.rows.get(r).get(c)));
                }
            }
            array.put(new JSONObject().put("index", i).put("page", t.page).put("number", 1)
                    .put("rows", t.rows.size()).put("columns", t.columns()).put("cells", cells));
        }
        return new JSONObject().put("tables", array).toString();
    }

    /**
     * XLSX with a sheet "Page N" per table whose index is in [chosen] (every table when null or
     * empty), a number's cell numeric and the others text; empty bytes when no table is left.
     */
    static byte[] workbook(List<Table> tables, int[] chosen, PdfProgressListener listener) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            List<Table> kept = new ArrayList<>();
            for (int i = 0; i < tables.size(); i++) {
                final int index = i;
                if (chosen == null || chosen.length == 0 || Arrays.stream(chosen).anyMatch(k -> k == index)) kept.add(tables.get(i));
            }
            if (kept.isEmpty()) return new byte[0];
            for (int i = 0; i < kept.size(); i++) {
                if (listener != null) listener.onProgress(2, i, kept.size());
                Table t = kept.get(i);
                Sheet s = wb.createSheet("Page " + (t.page + 1) + (wb.getSheet("Page " + (t.page + 1)) != null ? " (" + i + ")" : ""));
                for (int r = 0; r < t.rows.size(); r++) {
                    for (int c = 0; c < t.rows.get(r).size(); c++) {
                        String v = t.rows.get(r).get(c);
                        if (NUMBER.matcher(v).matches()) SheetBook.cellOrCreate(s, r, c).setCellValue(Double.parseDouble(v));
                        else SheetBook.cellOrCreate(s, r, c).setCellValue(v);
                    }
                }
            }
            if (listener != null) listener.onProgress(3, 1, 1);
            wb.write(out);
            return out.toByteArray();
        }
    }
}
