// Stand-in for libvdengine's OpenDocument spreadsheet reader and writer (VdSheetNative.openOds,
// exportOds), which cannot be had: odfdom reads an .ods's sheets, cell values and formulas into an
// Apache POI workbook (XSSF) and writes a workbook's sheets, values and formulas as an .ods.
// Formulas cross in OpenFormula's form ("of:=SUM([.A1:.A2])", [Sheet.A1] references, ';' between
// arguments); styles, merges and sizes are not kept.
package nativestub.vdengine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.odftoolkit.odfdom.doc.OdfSpreadsheetDocument;
import org.odftoolkit.odfdom.doc.table.OdfTable;
import org.odftoolkit.odfdom.doc.table.OdfTableCell;
import org.odftoolkit.odfdom.incubator.doc.text.OdfWhitespaceProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** ODS to and from the POI workbooks SheetBook holds. */
final class OdsConvert {
    private static final String TABLE = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";
    private static final String OFFICE = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
    private static final String TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    /** A1-style cell or range, with its sheet when it names one, as POI writes it ('My sheet'!A1:B2). */
    private static final Pattern A1 = Pattern.compile(
            "(?<![\\w.$'])(?:('(?:[^']|'')+'|[A-Za-z_][\\w.]*)!)?(\\$?[A-Za-z]{1,3}\\$?\\d+)(?::(\\$?[A-Za-z]{1,3}\\$?\\d+))?(?![\\w(!])");
    private static final Pattern BRACKET = Pattern.compile("\\[([^\\]]*)\\]");

    private OdsConvert() {
    }

    /** A workbook of the .ods's sheets, values and formulas; a file that is no spreadsheet throws. */
    static XSSFWorkbook read(byte[] data) throws Exception {
        OdfSpreadsheetDocument ods = OdfSpreadsheetDocument.loadDocument(new ByteArrayInputStream(data));
        XSSFWorkbook wb = new XSSFWorkbook();
        CellStyle dates = wb.createCellStyle();
        dates.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
        List<Runnable> formulas = new ArrayList<>();
        for (Element table : children(ods.getContentRoot(), TABLE, "table")) {
            Sheet sheet = wb.createSheet(table.getAttributeNS(TABLE, "name"));
            List<Element> rows = new ArrayList<>();
            rows(table, rows);
            int r = 0;
            for (Element row : rows) {
                int rowRepeat = repeat(row, "number-rows-repeated");
                int c = 0;
                for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (!(n instanceof Element)) continue;
                    Element cell = (Element) n;
                    int colRepeat = repeat(cell, "number-columns-repeated");
                    if (hasContent(cell)) {
                        for (int i = 0; i < rowRepeat; i++) {
                            for (int j = 0; j < colRepeat; j++) {
                                Cell to = SheetBook.cellOrCreate(sheet, r + i, c + j);
                                value(cell, to, dates);
                                String f = cell.getAttributeNS(TABLE, "formula");
                                if (!f.isEmpty()) formulas.add(() -> formula(to, f));
                            }
                        }
                    }
                    c += colRepeat;
                }
                r += rowRepeat;
            }
        }
        if (wb.getNumberOfSheets() == 0) throw new IllegalArgumentException("The file holds no sheet");
        // Formulas last, once every sheet they may name is there.
        formulas.forEach(Runnable::run);
        return wb;
    }

    /** The table's rows, also those inside header-row, row and row-group wrappers. */
    private static void rows(Element parent, List<Element> out) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !TABLE.equals(n.getNamespaceURI())) continue;
            String name = n.getLocalName();
            if (name.equals("table-row")) out.add((Element) n);
            else if (name.equals("table-header-rows") || name.equals("table-rows") || name.equals("table-row-group")) rows((Element) n, out);
        }
    }

    private static List<Element> children(Node parent, String ns, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) out.add((Element) n);
        }
        return out;
    }

    private static int repeat(Element e, String attribute) {
        String n = e.getAttributeNS(TABLE, attribute);
        return n.isEmpty() ? 1 : Integer.parseInt(n);
    }

    private static boolean hasContent(Element cell) {
        return cell.hasAttributeNS(OFFICE, "value-type") || cell.hasAttributeNS(TABLE, "formula") || !text(cell).isEmpty();
    }

    /** The cell's paragraphs, one a line. */
    private static String text(Element cell) {
        List<String> lines = new ArrayList<>();
        for (Element p : children(cell, TEXT, "p")) lines.add(new OdfWhitespaceProcessor().getText(p));
        return String.join("\n", lines);
    }

    /** Puts the ODS cell's value into [to]: numbers, booleans and dates as such, anything else as its text. */
    private static void value(Element cell, Cell to, CellStyle dates) {
        switch (cell.getAttributeNS(OFFICE, "value-type")) {
            case "float": case "percentage": case "currency":
                to.setCellValue(Double.parseDouble(cell.getAttributeNS(OFFICE, "value")));
                break;
            case "boolean":
                to.setCellValue(Boolean.parseBoolean(cell.getAttributeNS(OFFICE, "boolean-value")));
                break;
            case "date":
                String d = cell.getAttributeNS(OFFICE, "date-value");
                to.setCellValue(d.contains("T") ? LocalDateTime.parse(d) : LocalDate.parse(d).atStartOfDay());
                to.setCellStyle(dates);
                break;
            default:
                String s = cell.getAttributeNS(OFFICE, "string-value");
                to.setCellValue(s.isEmpty() ? text(cell) : s);
        }
    }

    /** Sets the OpenFormula [f] on [to]; one POI cannot parse keeps the value the file had for it. */
    private static void formula(Cell to, String f) {
        try {
            to.setCellFormula(toPoi(f));
        } catch (FormulaParseException ignored) {
            // The cached value read with the cell stays.
        }
    }

    /** "of:=SUM([.A1:.A2];['My notes'.B1])" as POI writes it: "SUM(A1:A2,'My notes'!B1)". */
    static String toPoi(String f) {
        String body = f.replaceFirst("^[A-Za-z]+:=", "").replaceFirst("^=", "");
        return outsideStrings(body, s -> {
            Matcher m = BRACKET.matcher(s.replace(';', ','));
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String[] ends = m.group(1).split(":");
                String sheet = sheetOf(ends[0]);
                boolean plain = sheet.matches("[A-Za-z_][\\w.]*");
                StringBuilder ref = new StringBuilder(sheet.isEmpty() ? "" : plain ? sheet + "!" : "'" + sheet.replace("'", "''") + "'!");
                ref.append(cellOf(ends[0]));
                if (ends.length > 1) ref.append(':').append(cellOf(ends[1]));
                m.appendReplacement(out, Matcher.quoteReplacement(ref.toString()));
            }
            return m.appendTail(out).toString();
        });
    }

    /** The sheet an OpenFormula reference end names ("$'My sheet'.A1" is My sheet), "" for ".A1". */
    private static String sheetOf(String end) {
        String sheet = end.substring(0, Math.max(0, end.lastIndexOf('.'))).replaceFirst("^\\$", "");
        if (sheet.startsWith("'") && sheet.endsWith("'") && sheet.length() > 1) sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
        return sheet;
    }

    private static String cellOf(String end) {
        return end.substring(end.lastIndexOf('.') + 1);
    }

    /** "SUM(A1:A2,'Notes'!B1)" in OpenFormula: "of:=SUM([.A1:.A2];['Notes'.B1])". */
    static String toOdf(String f) {
        return "of:=" + outsideStrings(f, s -> {
            Matcher m = A1.matcher(s);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String sheet = m.group(1) == null ? "" : m.group(1);
                String ref = "[" + sheet + "." + m.group(2) + (m.group(3) == null ? "" : ":." + m.group(3)) + "]";
                m.appendReplacement(out, Matcher.quoteReplacement(ref));
            }
            return m.appendTail(out).toString().replace(',', ';');
        });
    }

    /** [f] with [op] applied to each stretch outside its "string literals". */
    private static String outsideStrings(String f, UnaryOperator<String> op) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        boolean inString = false;
        for (int i = 0; i <= f.length(); i++) {
            if (i < f.length() && f.charAt(i) != '"') continue;
            String part = f.substring(from, Math.min(i + 1, f.length()));
            out.append(inString ? part : op.apply(part));
            inString = !inString;
            from = i + 1;
        }
        return out.toString();
    }

    /** The workbook's sheets as an .ods: each cell's value (a formula's computed one) and formula. */
    static byte[] write(SheetBook book) throws Exception {
        OdfSpreadsheetDocument ods = OdfSpreadsheetDocument.newSpreadsheetDocument();
        for (int i = 0; i < book.wb.getNumberOfSheets(); i++) {
            Sheet sheet = book.wb.getSheetAt(i);
            OdfTable table = i == 0 ? ods.getTableList(false).get(0) : OdfTable.newTable(ods, 1, 1);
            table.setTableName(sheet.getSheetName());
            for (Row row : sheet) {
                for (Cell c : row) {
                    if (SheetBook.isEmpty(c)) continue;
                    OdfTableCell to = table.getCellByPosition(c.getColumnIndex(), row.getRowNum());
                    CellValue v;
                    try {
                        v = book.evaluator.evaluate(c);
                    } catch (RuntimeException e) {
                        v = null;
                    }
                    if (v == null || v.getCellType() == CellType.ERROR) to.setStringValue(book.display(c));
                    else if (v.getCellType() == CellType.NUMERIC) to.setDoubleValue(v.getNumberValue());
                    else if (v.getCellType() == CellType.BOOLEAN) to.setBooleanValue(v.getBooleanValue());
                    else to.setStringValue(v.getStringValue());
                    to.setDisplayText(book.display(c));
                    if (c.getCellType() == CellType.FORMULA) to.setFormula(toOdf(c.getCellFormula()));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ods.save(out);
        return out.toByteArray();
    }
}
