package com.briteto.pdf.viewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import annotation.AnnotationType;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render.AnnotationEditor;
import app.pages.PagesController;
import app.pages.PagesSheetBase;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.sysafen.ezteditor.PdfConvertActivity;
import chrome.MessageDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.briteto.pdf.viewer.EditModesTest.back;
import static com.briteto.pdf.viewer.EditModesTest.drag;
import static com.briteto.pdf.viewer.EditModesTest.idle;
import static com.briteto.pdf.viewer.EditModesTest.moreRow;
import static com.briteto.pdf.viewer.EditModesTest.open;
import static com.briteto.pdf.viewer.EditModesTest.tap;
import static com.briteto.pdf.viewer.EditModesTest.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer's tools that act on the page or the document, each reached from the dock as a
 * user does on a PDF made for it, the result read back from the saved file or the screen: the
 * eraser, insert blank page, redaction, combine, the text-format dock and the conversions' names.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolJobsTest {

    @Test
    public void eraserRemovesTheDrawingItsDragCrosses() throws Exception {
        File pdf = ContentEditTapTest.textPdf("erase.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        AnnotationEditor editor = (AnnotationEditor) activity.document;
        tap(chrome.dockBar, ReaderAction.DRAW);
        View page = activity.docView.getDisplayedView();
        float left = page.getLeft();
        float top = page.getTop();
        drag(activity.docView, left + 50, top + 100, left + 250, top + 100);
        drag(activity.docView, left + 50, top + 400, left + 250, top + 400);
        assertEquals(2, editor.listAnnotations(0).length);

        tap(chrome.toolContainer, AnnotationType.ERASER);
        // A drag that crosses no drawing erases nothing; one across the upper stroke erases it alone.
        drag(activity.docView, left + 400, top + 200, left + 400, top + 300);
        assertEquals(2, editor.listAnnotations(0).length);
        drag(activity.docView, left + 150, top + 60, left + 150, top + 140);
        assertEquals(1, editor.listAnnotations(0).length);
        back(chrome);
        saveAtPrompt(chrome);
        try (PDDocument saved = PDDocument.load(pdf)) {
            assertEquals(1, saved.getPage(0).getAnnotations().size());
            float scale = page.getWidth() / 612f;
            // The stroke left is the lower one: PDF y counts up from the page's bottom.
            assertEquals(792 - 400 / scale, saved.getPage(0).getAnnotations().get(0).getRectangle().getLowerLeftY(), 20);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void blankPageInsertedAfterPageOneAndUndoRemovesIt() throws Exception {
        File pdf = ContentEditTapTest.textPdf("insert.pdf", "One", "Two", "Three");
        PdfController chrome = open(pdf);
        tap(chrome.dockBar, ReaderAction.PAGES);
        PagesController pages = (PagesController) chrome.panelRegistry.panels.get(ReaderAction.PAGES);
        insertBlankAfterSelected(pages);
        assertEquals(4, ((AnnotationEditor) chrome.actionHandler.activity.document).pageCount());
        // The mode bar's Undo takes the inserted page away again, and its Redo puts it back after page 1.
        View window = chrome.actionHandler.activity.getWindow().getDecorView();
        Taps.tap(window, "Undo");
        idle();
        assertEquals(3, ((AnnotationEditor) chrome.actionHandler.activity.document).pageCount());
        Taps.tap(window, "Redo");
        idle();
        assertEquals(4, ((AnnotationEditor) chrome.actionHandler.activity.document).pageCount());
        back(chrome);
        saveAtPrompt(chrome);
        assertEquals(List.of("One", "", "Two", "Three"), pageTexts(pdf));
    }

    /** Taps the Pages toolbar's Insert and the picker's "Insert blank" row. */
    private static void insertBlankAfterSelected(PagesController pages) {
        pages.toolbar.getChildAt(2).performClick();
        idle();
        PagesSheetBase picker = (PagesSheetBase) pages.frameHost.frame;
        ((ViewGroup) picker.content.getChildAt(0)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void savedRedactionTakesTheWordOutOfTheFile() throws Exception {
        File pdf = ContentEditTapTest.textPdf("redact.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.MORE);
        ((app.export.ExportImagesController) chrome.panelRegistry.panels.get(ReaderAction.MORE)).view.content
                .getChildAt(14).performClick();
        idle();
        tap(chrome.toolContainer, app.redact.RedactMode.AREA);
        View page = activity.docView.getDisplayedView();
        float scale = page.getWidth() / 612f;
        // A box over "First" (24 pt Helvetica from x 72 on the baseline 600 pt up), not over "page".
        drag(activity.docView, page.getLeft() + 66 * scale, page.getTop() + 165 * scale,
                page.getLeft() + 120 * scale, page.getTop() + 200 * scale);
        back(chrome);
        saveAtPrompt(chrome);
        assertEquals(List.of("page", "Second page"), pageTexts(pdf));
    }

    @Test
    public void combineAppendsThePickedPdfsPagesAndBackSavesThem() throws Exception {
        File first = ContentEditTapTest.textPdf("first.pdf", "Alpha one", "Alpha two");
        PdfController chrome = open(first);
        DocumentActivity activity = chrome.actionHandler.activity;
        Intent picker = moreRow(chrome, 10);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        combine(activity, picker, ContentEditTapTest.textPdf("second.pdf", "Beta one", "Beta two"), 4);
        Intent create = moreRow(chrome, 9);
        assertEquals(List.of("Alpha one", "Alpha two", "Beta one", "Beta two"),
                pageTexts(written(activity, create, "combined.pdf")));
        // The copy leaves the opened file as it was; back (the phone's, in VIEW) asks to save it.
        activity.onBackPressed();
        saveAtPrompt(chrome);
        assertEquals(List.of("Alpha one", "Alpha two", "Beta one", "Beta two"), pageTexts(first));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void discardAfterCombineLeavesTheDocumentAsItsFileIs() throws Exception {
        File first = ContentEditTapTest.textPdf("first.pdf", "Alpha one", "Alpha two");
        PdfController chrome = open(first);
        DocumentActivity activity = chrome.actionHandler.activity;
        combine(activity, moreRow(chrome, 10), ContentEditTapTest.textPdf("second.pdf", "Beta one", "Beta two"), 4);
        activity.onBackPressed();
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        ((MessageDialog) ShadowDialog.getLatestDialog()).secondaryButton.performClick();
        idle();
        // A later page edit saves the file's own two pages only: Pages, rotate page 1 right, back, Save.
        tap(chrome.dockBar, ReaderAction.PAGES);
        ((PagesController) chrome.panelRegistry.panels.get(ReaderAction.PAGES)).toolbar.getChildAt(1).performClick();
        idle();
        back(chrome);
        saveAtPrompt(chrome);
        try (PDDocument saved = PDDocument.load(first)) {
            assertEquals(2, saved.getNumberOfPages());
            assertEquals(90, saved.getPage(0).getRotation());
        }
    }

    /** Answers the Combine picker {@code picker} with {@code pdf} and waits until the document has {@code pages} pages. */
    private static void combine(DocumentActivity activity, Intent picker, File pdf, int pages) throws Exception {
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        for (int i = 0; i < 250 && ((AnnotationEditor) activity.document).pageCount() < pages; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void formatDockShowsOnlyWhileTextIsEdited() throws Exception {
        File pdf = ContentEditTapTest.textPdf("dock.pdf", "Hello editor");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        View dock = activity.findViewById(R.id.chromeRteDock);
        assertEquals(View.GONE, dock.getVisibility());
        tap(chrome.dockBar, ReaderAction.EDIT);
        app.editor.EditState state = activity.docView.directEditor.session.editState;
        for (int i = 0; i < 100 && state.undoStack.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        android.graphics.RectF line = activity.docView.directEditor.layout.getRectInView((blocks.TextBlock) state.undoStack.get(0));
        // The first tap selects the block (no dock yet); the second starts editing its text.
        ContentEditTapTest.tap(activity.docView, line.centerX(), line.centerY());
        assertEquals(View.GONE, dock.getVisibility());
        ContentEditTapTest.tap(activity.docView, line.right - 1, line.centerY());
        assertEquals(View.VISIBLE, dock.getVisibility());
        // The block's toolbar stands clear of the dock: a finger at Delete's centre deletes the block.
        View window = activity.getWindow().getDecorView();
        View delete = Taps.target(window, "Delete");
        int[] at = new int[2];
        delete.getLocationInWindow(at);
        ContentEditTapTest.tap(window, at[0] + delete.getWidth() / 2f, at[1] + delete.getHeight() / 2f);
        for (int i = 0; i < 100 && dock.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, dock.getVisibility());
        back(chrome);
        saveAtPrompt(chrome);
        assertEquals(List.of(""), pageTexts(pdf));
    }

    @Test
    public void conversionFromMoreNamesItsResultAfterTheDocument() throws Exception {
        PdfController chrome = open(ContentEditTapTest.textPdf("minutes.pdf", "Minutes of the meeting"));
        Intent convert = moreRow(chrome, 4);
        PdfConvertActivity screen = Robolectric.buildActivity(PdfConvertActivity.class, convert).setup().get();
        idle();
        screen.findViewById(R.id.convert_btn_start).performClick();
        TextView result = screen.findViewById(R.id.convert_result_name);
        for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("minutes.docx", result.getText().toString());
    }

    /** Answers the save prompt a back raised with Save and waits until the viewer is back in VIEW, saved. */
    static void saveAtPrompt(PdfController chrome) throws Exception {
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        ((MessageDialog) ShadowDialog.getLatestDialog()).primaryButton.performClick();
        for (int i = 0; i < 250 && (chrome.modes.primary != ReaderAction.VIEW || chrome.saveState != 0); i++) {
            Thread.sleep(20);
            idle();
        }
        assertSame(ReaderAction.VIEW, chrome.modes.primary);
    }

    /** Each page's text in {@code pdf}, trimmed. */
    static List<String> pageTexts(File pdf) throws Exception {
        List<String> texts = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                texts.add(stripper.getText(doc).trim());
            }
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void pagesAfterCombineKeepsTheAppendedPagesUnsaved() throws Exception {
        File first = ContentEditTapTest.textPdf("first.pdf", "Alpha one", "Alpha two");
        File second = ContentEditTapTest.textPdf("second.pdf", "Beta one");
        PdfController chrome = open(first);
        DocumentActivity activity = chrome.actionHandler.activity;
        // Pages after a Combine: back leaving Pages asks, and Discard takes the appended page off.
        combine(activity, moreRow(chrome, 10), second, 3);
        tap(chrome.dockBar, ReaderAction.PAGES);
        back(chrome);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ((MessageDialog) ShadowDialog.getLatestDialog()).secondaryButton.performClick();
        idle();
        // The same again with Save writes the file's two pages and the one appended, no more.
        combine(activity, moreRow(chrome, 10), second, 3);
        tap(chrome.dockBar, ReaderAction.PAGES);
        back(chrome);
        saveAtPrompt(chrome);
        assertEquals(List.of("Alpha one", "Alpha two", "Beta one"), pageTexts(first));
    }
}
