/*
 * Drives edits through the viewer's own editor objects and then reads the written PDF back with
 * PDFBox to check that each edit reached the file. Every test builds a two-page file with
 * twoPages, opens it through open, makes its changes on the AnnotationEditor, its pdfCore, its
 * form service or a PageNavigator, and then either calls saved or copy. Both of those write into
 * the app's files folder, and each saved call reuses the same saved.pdf, so only the document from
 * the latest call is checked. The caller closes each PDDocument it gets back.
 */
package com.briteto.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import app.analytics.PdfAnnotationManager;
import app.history.PdfFormWidgets;
import app.pagenav.PageNavigator;
import app.pdf.model.PdfAnnot;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationInfo;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edits made in the viewer reach the file: annotations, page operations, redaction, form fields and
 * the More sheet's password and compressed copies are in the PDF that PDFBox reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditSaveTest {

    /** Two US-letter pages, "Alpha one" on the first and "Beta two" on the second (24 pt at 72,600). */
    private static File twoPages(String name) throws Exception {
        // The pages come from the shared helper, so their text sits at the same spot as in the tap
        // test.
        return ContentEditTapTest.textPdf(name, "Alpha one", "Beta two");
    }

    /**
     * openEditing returns only once the shown page's blocks are loaded, so opening through it
     * leaves the document ready to edit.
     */
    private static DocumentActivity open(File pdf) throws Exception {
        DocumentActivity activity = ContentEditTapTest.openEditing(pdf);
        // Content editing is turned off again, and the main looper drained, so that change has run
        // before a test starts editing.
        activity.setDirectEditing(false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Saves as the viewer's save does (writeDocument, auto mode) and opens the file with PDFBox. */
    private static PDDocument saved(DocumentActivity activity) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.pdf");
        // The 0 passed first is the auto mode named in the method comment; the assertion fails the
        // test if writeDocument reports false.
        assertTrue(((AnnotationEditor) activity.document).writeDocument(0, out.getAbsolutePath()));
        return PDDocument.load(out);
    }

    /**
     * Lists subtypes in the order of the page's annotation array, so the tests also check the
     * order in which annotations were written.
     */
    private static List<String> subtypes(PDPage page) throws Exception {
        List<String> out = new ArrayList<>();
        for (PDAnnotation annot : page.getAnnotations()) out.add(annot.getSubtype());
        return out;
    }

    /** Runs a More sheet copy (b2: 2 compressed, 3 with a password) and waits for its save task. */
    private static File copy(DocumentActivity activity, int kind, String password, String name) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The task is run directly; the work it starts is finished on the main looper, which the
        // loop below keeps draining.
        new androidx.fragment.app.SaveCopyTask(activity, Uri.fromFile(out), kind, password, "owner").run();
        // Polls for at most 250 × 20 ms = 5 s until the gate's token drops to 0. If it never does,
        // the file is returned anyway and the later load fails.
        for (int i = 0; i < 250 && activity.saveGate.activeToken != 0L; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    /** The More sheet's password copy opens only with the password; the compressed copy keeps the text. */
    @Test
    public void passwordAndCompressedCopiesAreWritten() throws Exception {
        DocumentActivity activity = open(twoPages("copies.pdf"));
        File small = copy(activity, 2, null, "small.pdf");
        try (PDDocument back = PDDocument.load(small)) {
            assertEquals(2, back.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(back).contains("Beta two"));
        }
        File locked = copy(activity, 3, "secret", "locked.pdf");
        // Loading without a password has to throw, which shows the copy is really encrypted.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(locked));
        try (PDDocument back = PDDocument.load(locked, "secret")) {
            assertTrue(back.isEncrypted());
            assertTrue(new PDFTextStripper().getText(back).contains("Alpha one"));
        }
    }

    /**
     * Ink, a highlight over "Alpha", a signature stamp, a sticky note and its reply, a typed text box; a square
     * deleted, a markup over nothing refused.
     */
    @Test
    public void annotationsAreSavedIntoThePage() throws Exception {
        DocumentActivity activity = open(twoPages("annots.pdf"));
        AnnotationEditor editor = (AnnotationEditor) activity.document;
        float[] red = {1f, 0f, 0f};
        // The returned name is checked again later against the first entry of listAnnots(0).
        String ink = editor.addAnnotation(new AnnotationSpec(0, AnnotationDomain.DRAW, 1, 0,
                new PointF[] {new PointF(100, 300), new PointF(150, 320), new PointF(200, 300)},
                null, null, null, null, red, 3f, 1f, null, null));
        assertNotNull(ink);
        // Only the ink has been added at this point, so one undo step is expected.
        assertEquals(1, editor.undoDepth());
        assertTrue(editor.addMarkup(0, new PointF[] {new PointF(73, 180), new PointF(130, 180)}, 8,
                new float[] {1f, 1f, 0f}, 0.5f));
        // Markup over an empty area of the page, with no text under it, is refused with false and
        // adds nothing, which keeps page 0 at three annotations.
        assertFalse(editor.addMarkup(0, new PointF[] {new PointF(300, 500), new PointF(400, 500)}, 8, red, 1f));
        Bitmap signature = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        signature.eraseColor(0xFF0000FF);
        assertNotNull(editor.addBitmapAnnot(0, new RectF(300, 500, 400, 550), signature, AnnotationDomain.SIGN));
        String note = editor.pdfCore.addStickyNote(1, "Check this", 300, 100);
        // The reply is linked to the note by the name addStickyNote returned, and the saved file's
        // in-reply-to link is checked against that same name.
        assertNotNull(editor.pdfCore.addCommentReply(1, note, "Done"));
        String square = editor.addAnnotation(new AnnotationSpec(1, AnnotationDomain.DRAW, 2, 4, null,
                new RectF(50, 50, 90, 90), null, null, null, red, 2f, 1f, null, null));

        // The listing follows the order in which the annotations were added (ink, highlight,
        // stamp), so listed[0] is the ink.
        PdfAnnot[] listed = editor.listAnnotations(0);
        assertEquals(3, listed.length);
        assertEquals(15, listed[0].type);
        assertEquals(4, listed[0].role);
        assertEquals(9, listed[1].type);
        assertEquals(1, listed[2].role);
        assertEquals(ink, editor.pdfCore.listAnnots(0)[0].name);
        // The square is deleted before saving, so page 1 keeps only the note, its reply and the
        // text box.
        assertTrue(editor.pdfCore.deleteAnnot(1, square));
        String typed = editor.pdfCore.addEditText(1, new RectF(72, 400, 272, 430), "Typed", 14f, 0xFF000000);
        // getFontSize looks an annotation up by the manager's id rather than by the name
        // addEditText returned, so the name is converted first.
        assertEquals(14f, editor.getFontSize(1, ((PdfAnnotationManager) editor.services.manager).getAnnotationId(typed)),
                0.01f);

        try (PDDocument back = saved(activity)) {
            assertEquals(List.of("Ink", "Highlight", "Stamp"), subtypes(back.getPage(0)));
            // Both the note and its reply are saved as Text annotations, with the reply second.
            assertEquals(List.of("Text", "Text", "FreeText"), subtypes(back.getPage(1)));
            assertEquals("Typed", back.getPage(1).getAnnotations().get(2).getContents());
            PDAnnotationMarkup reply = (PDAnnotationMarkup) back.getPage(1).getAnnotations().get(1);
            assertEquals("Done", reply.getContents());
            assertEquals(note, reply.getInReplyTo().getAnnotationName());
            assertEquals("Check this", back.getPage(1).getAnnotations().get(0).getContents());
        }
    }

    /** The Pages tab's rotate and insert (PageNavigator), duplicate, delete and reorder reach the file. */
    @Test
    public void pageOperationsAreSaved() throws Exception {
        DocumentActivity activity = open(twoPages("pages.pdf"));
        AnnotationEditor editor = (AnnotationEditor) activity.document;
        PageNavigator pages = new PageNavigator(activity);
        // canRotatePage with 90 succeeds and with 45 is refused; the saved rotations show which
        // pages ended up turned.
        assertTrue(pages.canRotatePage(1, 90));
        assertFalse(pages.canRotatePage(1, 45));
        assertTrue(pages.canRenderPage(0));
        assertEquals(3, pages.getPageCount());
        assertTrue(editor.pdfCore.duplicatePage(2));
        assertTrue(editor.pdfCore.deletePage(1));
        assertTrue(editor.pdfCore.rearrangePages(new int[] {2, 0, 1}));
        // An order that repeats page 0 is rejected with false, so the earlier reorder is the only
        // one that applies.
        assertFalse(editor.pdfCore.rearrangePages(new int[] {0, 0, 1}));

        try (PDDocument back = saved(activity)) {
            assertEquals(3, back.getNumberOfPages());
            int[] rotations = new int[3];
            String[] texts = new String[3];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < 3; i++) {
                rotations[i] = back.getPage(i).getRotation();
                // PDFTextStripper counts pages from 1, so page i is read as start and end page i +
                // 1.
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                // Whitespace is removed so the comparison does not depend on how the stripper lays
                // out line breaks.
                texts[i] = stripper.getText(back).replaceAll("\\s", "");
            }
            // The final order and rotations show the combined effect of all the operations: three
            // pages, with the turned "Beta two" page both first and last.
            assertArrayEquals(new int[] {90, 0, 90}, rotations);
            assertArrayEquals(new String[] {"Betatwo", "Alphaone", "Betatwo"}, texts);
        }
    }

    /**
     * On a page turned by the Pages tab, a redaction box over the shown word "Alpha" (where search
     * shows it) takes the word out of the page's text and paints its place.
     */
    @Test
    public void appliedRedactionRemovesTheText() throws Exception {
        DocumentActivity activity = open(twoPages("redact.pdf"));
        AnnotationEditor editor = (AnnotationEditor) activity.document;
        assertTrue(new PageNavigator(activity).canRotatePage(0, 90));
        // The rectangle is built from entries 0, 1, 6 and 7 of the first hit's coordinate array,
        // taken as opposite corners of the word's box.
        float[] word = editor.pdfCore.searchPage(0, "Alpha")[0];
        assertNotNull(editor.pdfCore.addRedactRect(new RectF(word[0], word[1], word[6], word[7]), 0));
        // An array of three floats is refused, and null comes back.
        assertNull(editor.pdfCore.addRedactAnnot(0, new float[] {1, 2, 3}));
        assertTrue(editor.pdfCore.applyAllRedactions());

        try (PDDocument back = saved(activity)) {
            // Once whitespace is removed, only "Alpha" is gone: "Alphaone" + "Betatwo" becomes
            // "oneBetatwo".
            assertEquals("oneBetatwo", new PDFTextStripper().getText(back).replaceAll("\\s", ""));
            // Applying the redactions also removes the redaction annotation, so page 0 is saved
            // with no annotations at all.
            assertTrue(back.getPage(0).getAnnotations().isEmpty());
        }
    }

    /** A text field authored and filled in Forms, and a checkbox, are in the file's form. */
    @Test
    public void formFieldsAreSaved() throws Exception {
        DocumentActivity activity = open(twoPages("forms.pdf"));
        PdfFormWidgets forms = (PdfFormWidgets) ((AnnotationEditor) activity.document).services.forms;
        AnnotationInfo text = forms.createFormWidget(0, 7, new RectF(72, 300, 272, 330));
        assertNotNull(text);
        assertTrue(forms.setWidgetValue(0, text.pageNumber, "Filled in"));
        assertNotNull(forms.createFormWidget(1, 2, new RectF(72, 300, 92, 320)));
        // A 2 × 2 box of the same kind is refused with null, so the saved form holds exactly two
        // fields.
        assertNull(forms.createFormWidget(1, 2, new RectF(72, 300, 74, 302)));

        try (PDDocument back = saved(activity)) {
            PDAcroForm form = back.getDocumentCatalog().getAcroForm();
            assertEquals(2, form.getFields().size());
            // Fields are saved in the order they were created, so the text field comes first and
            // the second is a button-type field ("Btn").
            assertEquals("Filled in", form.getFields().get(0).getValueAsString());
            assertEquals("Btn", form.getFields().get(1).getFieldType());
        }
    }
}
