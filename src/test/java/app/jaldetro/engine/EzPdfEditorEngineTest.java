/*
 * Each test builds a PDF in memory with PDFBox, opens its bytes with PdfCore and hands the core,
 * wrapped in a SettingsResult, to the engine. Page edits go through applyEdit with a lambda that
 * acts on the page, called while the test holds the engine's lock object. savePageContent then
 * writes the page, and the result is read back through the core's search or save, or by PDFBox.
 * getLastError is the assertion message, so a failing step shows the engine's reported error.
 */
package app.jaldetro.engine;

import android.app.Application;
import android.graphics.Color;

import app.pdf.storage.SettingsResult;
import blocks.TextBlock;
import com.briteto.pdf.PdfCore;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Text inserted into a page through the editor engine is saved into the document, found by search
 * and listed among the page's blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzPdfEditorEngineTest {

    @Test
    public void insertedTextIsSavedIntoThePage() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(pdf);
        }
        PdfCore core = PdfCore.openBytes(pdf.toByteArray());
        EzPdfEditorEngine engine = new EzPdfEditorEngine(new SettingsResult(core));

        boolean inserted;
        // Both tests hold the engine's lock object around applyEdit.
        synchronized (engine.lock) {
            // insertText counts as a success when it returns zero or more; the box is 72 to 400
            // across and 72 to 120 down, with 18 pt text.
            inserted = engine.applyEdit(0, "insertText", page -> page.insertText(new float[]{72f, 72f, 400f, 120f},
                    "Hello engine", 18f, 0f, 0, Color.BLACK, 0, false, false, false, false) >= 0);
        }

        assertTrue(engine.getLastError(), inserted);
        // One applied edit on page 0 is enough to make undo available for that page.
        assertTrue(engine.canUndo(0));
        assertTrue(engine.getLastError(), engine.savePageContent(0));
        // The saved text has to be found exactly once by the core's search.
        assertEquals(1, core.searchPage(0, "Hello engine").length);
        List<TextBlock> blocks = engine.getPageBlocks(0);
        assertEquals(1, blocks.size());
        assertEquals("Hello engine", blocks.get(0).text);
    }

    /**
     * A line of the page rewritten as the viewer's text edit does (replaceText, then the page
     * saved) and another deleted: the saved file has the new text in place of the old.
     */
    @Test
    public void replacedAndDeletedTextLeavesThePage() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 18);
                // The first baseline is 700 points up the page and the second 100 points lower, at
                // 600, so the engine reads two separate blocks.
                text.newLineAtOffset(72, 700);
                text.showText("Old words here");
                text.newLineAtOffset(0, -100);
                text.showText("Second line");
                text.endText();
            }
            doc.save(pdf);
        }
        PdfCore core = PdfCore.openBytes(pdf.toByteArray());
        EzPdfEditorEngine engine = new EzPdfEditorEngine(new SettingsResult(core));
        List<TextBlock> blocks = engine.getPageBlocks(0);
        assertEquals(2, blocks.size());

        assertTrue(engine.getLastError(), engine.replaceText(blocks.get(0), "New words", null));
        // A null block yields false rather than an exception.
        assertEquals(false, engine.replaceText(null, "x", null));
        synchronized (engine.lock) {
            // Index 1 is the "Second line" block.
            assertTrue(engine.applyEdit(0, "deleteBlock", page -> page.deleteBlock(1)));
        }
        assertTrue(engine.getLastError(), engine.savePageContent(0));

        // The trimmed text is only "New words", which shows both that the old words were replaced
        // and that the second line is gone.
        try (PDDocument back = PDDocument.load(core.saveAuto())) {
            assertEquals("New words", new PDFTextStripper().getText(back).trim());
        }
    }
}
