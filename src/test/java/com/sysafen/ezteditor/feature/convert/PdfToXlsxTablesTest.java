/*
 * Builds a two-page PDF with PDFBox, with three text lines on the first page and none on the
 * second, and runs ConvertViewModel with XLSX output on it twice. The first start yields the table
 * analysis, whose previews are checked. The second start yields the conversion, whose workbook is
 * reopened with POI. settle pumps the Robolectric main looper and polls the view model's state
 * until a given predicate holds, so both stages are awaited the same way.
 */
package com.sysafen.ezteditor.feature.convert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.SavedStateHandle;
import java.io.File;
import java.util.function.Predicate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PDF to Excel: each page's text lines are found as a table and written as that sheet's rows. */
@RunWith(RobolectricTestRunner.class)
public class PdfToXlsxTablesTest {

    @Test
    public void pageLinesBecomeRowsOfTheWorkbook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "stock.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Words on each line are split by runs of spaces. The empty second array makes a page
            // with no text, which the first assertion expects to give no table.
            String[][] pages = {{"Item    Qty", "Pen    3", "Ink    12"}, {}};
            for (String[] lines : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    for (int i = 0; i < lines.length; i++) {
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA, 12);
                        // Each line starts 72 points from the left and 20 points below the one
                        // before, so the lines sit at y 700, 680 and 660.
                        cs.newLineAtOffset(72, 700 - 20 * i);
                        cs.showText(lines[i]);
                        cs.endText();
                    }
                }
            }
            doc.save(pdf);
        }
        ConvertViewModel vm = new ConvertViewModel(app, new SavedStateHandle());
        vm.selectOutput(ConvertOutput.XLSX);
        vm.start(Uri.fromFile(pdf));   // a sheet output analyses the tables first
        ConvertState found = settle(vm, s -> s.getTableAnalysisStatus() != TableAnalysisStatus.RUNNING);
        assertEquals("one table: the blank page has none", 1, found.getTablePreviews().size());
        // Three rows: the header line plus the two item lines.
        assertEquals(3, found.getTablePreviews().get(0).getRows());

        // A second start on the same file, after the analysis has settled, runs the conversion
        // itself.
        vm.start(Uri.fromFile(pdf));
        ConvertState done = settle(vm, s -> s.getStatus() != ConvertStatus.RUNNING);
        // The failure message is the assertion's message, so a failed conversion reports its
        // reason.
        assertEquals(done.getFailureMessage(), ConvertStatus.DONE, done.getStatus());
        try (XSSFWorkbook wb = new XSSFWorkbook(new File(done.getResultPath()))) {
            Sheet s = wb.getSheetAt(0);
            assertEquals("Item", s.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Pen", s.getRow(1).getCell(0).getStringCellValue());
            // "12" from "Ink    12" comes back as a number in the second cell, so the split line's
            // numeric text is stored as a numeric cell; a string cell would make
            // getNumericCellValue throw.
            assertEquals(12, s.getRow(2).getCell(1).getNumericCellValue(), 0);
        }
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), draining the main looper each time so
     * posted state updates land. If the predicate never holds, the last state is returned anyway.
     */
    private static ConvertState settle(ConvertViewModel vm, Predicate<ConvertState> settled) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ConvertState s = vm.getState().getValue();
            // The first round is never accepted, so a state left from before the call, not yet
            // RUNNING, can't pass as settled before the work has had a turn to start.
            if (i > 0 && settled.test(s)) return s;
            Thread.sleep(50);
        }
        return vm.getState().getValue();
    }
}
