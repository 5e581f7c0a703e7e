/*
 * Builds a docx in memory holding one two-row table, parses it, and checks cell positions and
 * spans. In the first row, Name spans two grid columns and Total starts a vertical merge in column
 * 2. The second row holds a, b, and a cell continuing that merge. The continuation is folded into
 * Total, giving four cells rather than five, three columns, and a row span of 2 for Total.
 */
package com.sysafen.ezteditor.feature.smartactions;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** Extracting the tables of a Word document keeps their cells, text and merged spans. */
public class StructuredTableParserTest {
    /**
     * Declares the namespace for the w prefix, so the WordprocessingML elements resolve when
     * parsed.
     */
    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";

    @Test
    public void docxTableKeepsCellsAndSpans() throws Exception {
        String xml = "<w:document " + W + "><w:body><w:tbl>"
                + "<w:tr><w:tc><w:tcPr><w:gridSpan w:val=\"2\"/></w:tcPr><w:p><w:r><w:t>Name</w:t></w:r></w:p></w:tc>"
                + "<w:tc><w:tcPr><w:vMerge w:val=\"restart\"/></w:tcPr><w:p><w:r><w:t>Total</w:t></w:r></w:p></w:tc></w:tr>"
                + "<w:tr><w:tc><w:p><w:r><w:t>a</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>b</w:t></w:r></w:p></w:tc>"
                + "<w:tc><w:tcPr><w:vMerge/></w:tcPr><w:p/></w:tc></w:tr>"
                + "</w:tbl></w:body></w:document>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only word/document.xml is written, and the parser receives the zip bytes together with
        // the Writer family and the docx extension.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(xml.getBytes("UTF-8"));
            zip.closeEntry();
        }

        List<StructuredTable> tables = StructuredTableParser.parse(out.toByteArray(), SmartDocumentFamily.WRITER, "docx");

        assertEquals(1, tables.size());
        StructuredTable table = tables.get(0);
        assertEquals(2, table.getRowCount());
        assertEquals(3, table.getColumnCount());
        assertEquals(4, table.getCells().size());
        StructuredCell name = table.getCells().get(0);
        assertEquals("Name", name.getText());
        assertEquals(2, name.getColumnSpan());
        StructuredCell total = table.getCells().get(1);
        // Name covers columns 0 and 1, so Total sits at column 2.
        assertEquals(2, total.getColumn());
        assertEquals(2, total.getRowSpan());
    }
}
