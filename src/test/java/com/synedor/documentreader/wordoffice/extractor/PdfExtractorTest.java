/*
 * Writes a two-page A4 PDF with PDFBox into the activity's cache, with a line of Helvetica text on
 * the first page and a single URI link annotation on the second, then opens it through
 * PdfExtractorFactory. The assertions fix the extractor's conventions: page numbers start at 1 for
 * both getPageText and Link.getPage, and getAllLinks gathers links from the whole document.
 */
package com.synedor.documentreader.wordoffice.extractor;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.synedor.documentreader.wordoffice.data.Link;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reading a PDF's pages, text and links through the app's extractor (Pdfium stand-in on PDFBox). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfExtractorTest {

    @Test
    public void extractorReadsPageCountTextAndLinks() throws Exception {
        // The activity, once set up, supplies both the Context and the cache directory that the
        // factory is given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(activity.getCacheDir(), "sample.pdf");
        // try-with-resources closes the PDDocument after save, so the file is complete before the
        // extractor reads it.
        try (PDDocument doc = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.A4);
            doc.addPage(first);
            try (PDPageContentStream text = new PDPageContentStream(doc, first)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 14);
                // The offset of 72 points from the left and 700 from the bottom puts the text well
                // inside an A4 page of about 595 by 842 points.
                text.newLineAtOffset(72, 700);
                text.showText("Hello extractor");
                text.endText();
            }
            PDPage second = new PDPage(PDRectangle.A4);
            doc.addPage(second);
            PDActionURI action = new PDActionURI();
            action.setURI("https://example.com/");
            PDAnnotationLink link = new PDAnnotationLink();
            // The rectangle's lower-left corner is at 72,600, with a width of 200 and a height of
            // 20; only the link's URI and page are checked, not its position.
            link.setRectangle(new PDRectangle(72, 600, 200, 20));
            link.setAction(action);
            second.getAnnotations().add(link);
            doc.save(pdf);
        }

        PdfExtractor extractor = PdfExtractorFactory.create(activity, Uri.fromFile(pdf));

        assertNotNull(extractor);
        assertEquals(2, extractor.getPageCount());
        // Index 1 reads the page that carries the text, which shows that getPageText counts pages
        // from 1.
        assertTrue(extractor.getPageText(1).contains("Hello extractor"));
        List<Link> links = extractor.getAllLinks();
        assertEquals(1, links.size());
        assertEquals("https://example.com/", links.get(0).getUri());
        // The link was added to the second page, so page 2 shows that link pages are counted from
        // 1 as well.
        assertEquals(2, links.get(0).getPage());
    }
}
