/*
 * Robolectric tests for the viewer's editing chrome, driven through the PdfController that open()
 * takes from a launched activity. A test taps a dock cell by its tag, checks the primary mode, the
 * activity's mode flags and the page view's tool, then leaves with back() and checks that they
 * were restored. The More sheet is reached by row index, so these tests depend on its row order
 * and count. Work that ends off the main thread (search, saving, written copies, started
 * activities) is awaited by loops of up to 250 rounds of a 20 ms sleep and an idle. The static
 * helpers are package-visible and shared: DocumentViewerTest uses drag().
 */
package com.briteto.pdf.viewer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import annotation.AnnotationType;
import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.export.ExportImagesController;
import app.export.ExportImagesDialog;
import app.formtools.FormToolKind;
import app.pdf.render.AnnotationTool;
import app.redact.RedactMode;
import chrome.MessageDialog;
import chrome.SheetOverlay;
import editor.input.EditMode;
import com.briteto.PDFViewEditorActivity;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.scan.ScannerOutputsTest;
import tools.ExportPreviewDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer's editing modes as a user reaches them from the dock: each cell enters its mode,
 * whose tools dock below the pages and become the page view's tool; the More cell lists its
 * actions and each row starts its flow; search lists its hits.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModesTest {

    /** Opens {@code pdf} as the home list does (FileOpenCallback's intent) and returns its chrome. */
    static PdfController open(File pdf) {
        // Checked exceptions from clearing the file-provider roots are rethrown as AssertionError,
        // so open() needs no throws clause and can be called from any test.
        try {
            ScannerOutputsTest.clearFileProviderRoots();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PDFViewEditorActivity.class)
                .setData(Uri.fromFile(pdf)).putExtra("filePath", pdf.getAbsolutePath());
        // The launch intent has the same shape as DocumentViewerTest's, with the file as both data
        // URI and "filePath" extra.
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, intent).setup().get();
        idle();
        return activity.chromeHost.host;
    }

    /**
     * idle() runs only the tasks already due on the main looper; delayed tasks need idleFor, which
     * some tests call directly.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view tagged {@code tag} inside {@code parent}. */
    static void tap(View parent, Object tag) {
        // findViewWithTag compares tags with equals, so enum constants and a boxed Integer such as
        // 0 both find their view.
        View view = parent.findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, view);
        view.performClick();
        idle();
    }

    /** A finger drawn from (x0, y0) to (x1, y1) over {@code view}, then the page's work awaited. */
    static void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
        // The gesture is a down, then eight moves each an eighth of the way along and 20 ms apart,
        // then an up at 200 ms; from y 800 to y 100 each move is 87.5 px.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        // About a second of real sleeps with idles in between, so work started by the gesture off
        // the main thread can post back before the caller asserts.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Taps the mode bar's back. */
    static void back(PdfController chrome) {
        // Taps the control labelled "Back" in the mode bar, then drains the looper.
        Taps.tap(chrome.topBar, "Back");
        idle();
    }

    @Test
    public void dockCellsEnterTheirModesAndToolsBecomeThePageTool() throws Exception {
        PdfController chrome = open(ContentEditTapTest.textPdf("modes.pdf", "First page", "Second page"));
        DocumentActivity activity = chrome.actionHandler.activity;

        // Entering markup hides the dock, shows the mode bar and sets Highlight as the default
        // page tool.
        tap(chrome.dockBar, ReaderAction.MARKUP);
        assertSame(ReaderAction.MARKUP, chrome.modes.primary);
        assertTrue(activity.annotateMode);
        assertEquals(View.GONE, chrome.dockBar.getVisibility());
        assertEquals(View.VISIBLE, chrome.topBar.getVisibility());
        assertEquals(AnnotationTool.Highlight, activity.docView.toolMode);
        // The tool row's views are tagged with AnnotationType values, each of which maps to a
        // page-view AnnotationTool.
        tap(chrome.toolContainer, AnnotationType.UNDERLINE);
        assertEquals(AnnotationTool.Underline, activity.docView.toolMode);
        // Back has to restore VIEW, turn off annotateMode, reset the tool and empty the tool row.
        back(chrome);
        assertSame(ReaderAction.VIEW, chrome.modes.primary);
        assertFalse(activity.annotateMode);
        assertEquals(AnnotationTool.View, activity.docView.toolMode);
        assertEquals(0, chrome.toolContainer.getChildCount());

        tap(chrome.dockBar, ReaderAction.DRAW);
        assertEquals(AnnotationTool.Ink, activity.docView.toolMode);
        tap(chrome.toolContainer, AnnotationType.SHAPE_RECT);
        assertEquals(AnnotationTool.ShapeSquare, activity.docView.toolMode);
        back(chrome);

        tap(chrome.dockBar, ReaderAction.COMMENT);
        assertSame(ReaderAction.COMMENT, chrome.modes.primary);
        assertTrue(activity.annotateMode);
        // The comment tools are tagged with a different enum, app.comment.AnnotationTool, than the
        // page view's tool enum.
        assertNotNull(chrome.toolContainer.findViewWithTag(app.comment.AnnotationTool.NOTE));
        back(chrome);

        tap(chrome.dockBar, ReaderAction.SIGN);
        // The sign tool is tagged with the boxed Integer 0; after choosing it, the sign panel from
        // the registry must have a frame view.
        tap(chrome.toolContainer, 0);
        app.pdf.render2.SignToolController sign =
                (app.pdf.render2.SignToolController) chrome.panelRegistry.panels.get(ReaderAction.SIGN);
        assertNotNull(sign.frameView);
        back(chrome);

        tap(chrome.dockBar, ReaderAction.FORMS);
        assertTrue(activity.fillFormMode);
        // Choosing a form field tool moves the viewer from fill mode into prepare mode, with the
        // matching page tool; back then clears prepare mode.
        tap(chrome.toolContainer, FormToolKind.CHECKBOX);
        assertTrue(activity.prepareFormMode);
        assertEquals(AnnotationTool.FormCheckbox, activity.docView.toolMode);
        back(chrome);
        assertFalse(activity.prepareFormMode);

        // EDIT's picker: add text is the editor's next tap; add image asks for a picture first.
        tap(chrome.dockBar, ReaderAction.EDIT);
        assertTrue(activity.directEditMode);
        // The edit state is read once here, and later checks read the same object after each tool
        // choice.
        app.editor.EditState editor = activity.docView.directEditor.session.state;
        tap(chrome.toolContainer, EditMode.InsertText);
        assertEquals(EditMode.InsertText, editor.mode);
        // Insert image starts an activity to pick a picture; the test answers it with a small file
        // it writes itself.
        tap(chrome.toolContainer, EditMode.InsertImage);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File picture = new File(activity.getFilesDir(), "picture.png");
        java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals(EditMode.InsertImage, editor.mode);
        // Receiving the picture leaves the editor in insert-image mode with a selection.
        assertNotNull(editor.selectedText);
        back(chrome);
        assertFalse(activity.directEditMode);

        tap(chrome.dockBar, ReaderAction.PAGES);
        assertTrue(activity.pageEditMode);
        back(chrome);
        assertFalse(activity.pageEditMode);
        // Once the last mode is left, the dock is shown again.
        assertEquals(View.VISIBLE, chrome.dockBar.getVisibility());
    }

    @Test
    public void moreSheetListsItsActionsAndRowsStartTheirFlows() throws Exception {
        PdfController chrome = open(ContentEditTapTest.textPdf("more.pdf", "First page", "Second page"));
        DocumentActivity activity = chrome.actionHandler.activity;
        // The More panel is taken from the registry by its action, so its sheet can be read after
        // the dock tap.
        ExportImagesController more = (ExportImagesController) chrome.panelRegistry.panels.get(ReaderAction.MORE);

        tap(chrome.dockBar, ReaderAction.MORE);
        ViewGroup rows = more.view.content;
        // Fifteen rows; the indices used below are 3 export images, 4 PDF to Word, 7 share, 9
        // export a copy, 12 password and 14 redact.
        assertEquals(15, rows.getChildCount());
        assertEquals(activity.getString(com.synedor.documentreader.wordoffice.R.string.chrome_more_password),
                ((TextView) rows.getChildAt(12)).getText().toString());
        rows.getChildAt(12).performClick();
        idle();
        // An empty password protects nothing: the field asks again and the sheet stays.
        ExportPreviewDialog ask = (ExportPreviewDialog) more.host.frame;
        // The last child of the dialog's content layout is pressed as its confirm button while the
        // field is still empty.
        ask.contentLayout.getChildAt(ask.contentLayout.getChildCount() - 1).performClick();
        idle();
        assertNotNull(ask.inputField.getError());
        // The same dialog stays in the host frame, so the empty confirm neither closed nor
        // replaced it.
        assertSame(ask, more.host.frame);
        // Row 3 replaces the frame with the export-images dialog, which is expected to know the
        // document's two pages.
        rows.getChildAt(3).performClick();
        idle();
        ExportImagesDialog images = (ExportImagesDialog) more.host.frame;
        assertEquals(2, images.pageCount);

        // Export a copy asks where to write it, then writes it there.
        rows.getChildAt(9).performClick();
        idle();
        // Starting the export returns the chrome to VIEW before the file picker is answered.
        assertSame(ReaderAction.VIEW, chrome.modes.primary);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // written() answers the picker and waits for the file, which is then read back with PDFBox
        // to count its pages.
        try (PDDocument copy = PDDocument.load(written(activity, create, "copy.pdf"))) {
            assertEquals(2, copy.getNumberOfPages());
        }

        // Share hands a copy to the chooser; PDF to Word opens the conversion with its target.
        Intent share = moreRow(chrome, 7);
        // Share wraps the real intent in a chooser; the wrapped intent carries the PDF MIME type.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("application/pdf", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("word", moreRow(chrome, 4).getStringExtra("com.sysafen.ezteditor.pdfengine.extra.CONVERSION_TARGET"));

        // The dock cell is tapped again to reopen the More sheet before the redact row is clicked.
        tap(chrome.dockBar, ReaderAction.MORE);
        more.view.content.getChildAt(14).performClick();
        idle();
        assertSame(ReaderAction.REDACT, chrome.modes.primary);
        assertEquals(AnnotationTool.RedactText, activity.docView.toolMode);
        // In redact mode the area tool replaces the default text tool, and back resets the page
        // tool to View.
        tap(chrome.toolContainer, RedactMode.AREA);
        assertEquals(AnnotationTool.RedactArea, activity.docView.toolMode);
        back(chrome);
        assertEquals(AnnotationTool.View, activity.docView.toolMode);
    }

    @Test
    public void backAfterAnEditAsksToSaveAndSaveWritesTheFile() throws Exception {
        File pdf = ContentEditTapTest.textPdf("save.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        // Leaving a mode where nothing changed asks nothing.
        tap(chrome.dockBar, ReaderAction.PAGES);
        back(chrome);
        // No dialog has been shown yet in this test, so an unchanged mode must be left without a
        // save prompt.
        assertNull(ShadowDialog.getLatestDialog());

        tap(chrome.dockBar, ReaderAction.PAGES);
        app.pages.PagesController pages = (app.pages.PagesController) chrome.panelRegistry.panels.get(ReaderAction.PAGES);
        // The toolbar's second button makes the edit; the saved file below shows page 0 rotated to
        // 90 degrees.
        pages.toolbar.getChildAt(1).performClick();
        idle();
        assertEquals(2, chrome.saveState);
        // System back slides the thumbnails away and leaves the mode as the mode bar's back does.
        activity.onBackPressed();
        // A full second of looper time lets the thumbnails slide away and the save prompt appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt is up the chrome stays in PAGES mode.
        assertSame(ReaderAction.PAGES, chrome.modes.primary);
        // The primary button is the save choice; the loop waits until the save has finished and
        // the mode is back to VIEW.
        prompt.primaryButton.performClick();
        for (int i = 0; i < 250 && chrome.modes.primary != ReaderAction.VIEW; i++) {
            Thread.sleep(20);
            idle();
        }
        assertSame(ReaderAction.VIEW, chrome.modes.primary);
        // The original file is reloaded, so the save writes in place.
        try (PDDocument saved = PDDocument.load(pdf)) {
            assertEquals(90, saved.getPage(0).getRotation());
            assertEquals(2, saved.getNumberOfPages());
        }

        // Save with password: the More row asks for the password, then where to write the copy.
        tap(chrome.dockBar, ReaderAction.MORE);
        ExportImagesController more = (ExportImagesController) chrome.panelRegistry.panels.get(ReaderAction.MORE);
        more.view.content.getChildAt(12).performClick();
        idle();
        ExportPreviewDialog ask = (ExportPreviewDialog) more.host.frame;
        ask.inputField.setText("secret");
        // With "secret" in the field, confirming goes on to a document-create picker for the
        // protected copy.
        ask.contentLayout.getChildAt(ask.contentLayout.getChildCount() - 1).performClick();
        idle();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File locked = written(activity, create, "locked.pdf");
        // The copy refuses to open without a password and keeps the earlier rotation when opened
        // with it.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(locked).close());
        try (PDDocument copy = PDDocument.load(locked, "secret")) {
            assertEquals(90, copy.getPage(0).getRotation());
        }
    }

    @Test
    public void drawnInkAndRectangleAreAnnotationsThatBackOffersToSave() throws Exception {
        File pdf = ContentEditTapTest.textPdf("ink.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.DRAW);
        View page = activity.docView.getDisplayedView();
        // A stroke shorter than two page units is dropped; a real one becomes the page's ink.
        drag(activity.docView, page.getLeft() + 100, page.getTop() + 100, page.getLeft() + 100.5f, page.getTop() + 100);
        assertEquals(0, ((app.pdf.render.AnnotationEditor) activity.document).listAnnotations(0).length);
        // A 150 px by 200 px stroke is long enough to become page 0's first annotation.
        drag(activity.docView, page.getLeft() + 50, page.getTop() + 100, page.getLeft() + 200, page.getTop() + 300);
        assertEquals(1, ((app.pdf.render.AnnotationEditor) activity.document).listAnnotations(0).length);
        // The rectangle tool draws its shape the same way.
        tap(chrome.toolContainer, AnnotationType.SHAPE_RECT);
        // The rectangle adds a second annotation to page 0, which the saved file holds at index 1
        // as a Square.
        drag(activity.docView, page.getLeft() + 60, page.getTop() + 320, page.getLeft() + 220, page.getTop() + 420);
        assertEquals(2, ((app.pdf.render.AnnotationEditor) activity.document).listAnnotations(0).length);
        back(chrome);
        // savedAtPrompt reports the first annotation in the saved file, which is expected to be
        // the ink stroke.
        assertEquals("Ink", savedAtPrompt(chrome, pdf));
        try (PDDocument saved = PDDocument.load(pdf)) {
            assertEquals("Square", saved.getPage(0).getAnnotations().get(1).getSubtype());
        }
    }

    @Test
    public void systemBackAfterMarkupOffersToSaveIt() throws Exception {
        File pdf = ContentEditTapTest.textPdf("markup.pdf", "First page", "Second page");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.MARKUP);
        tap(chrome.toolContainer, AnnotationType.UNDERLINE);
        View page = activity.docView.getDisplayedView();
        // Converts PDF points to view pixels, taking the page as 612 points wide; a 1224 px wide
        // page gives a scale of 2.
        float scale = page.getWidth() / 612f;
        // PDF y grows upward from the page's bottom edge, so y 605 on a 792-point-high page lies
        // (792 - 605) * scale below the top; at scale 2 that is 374 px.
        float line = page.getTop() + (792 - 605) * scale;
        // A drag along the first page's line underlines it in the document.
        drag(activity.docView, page.getLeft() + 75 * scale, line, page.getLeft() + 170 * scale, line);
        // The system back, not the mode bar's back, must also raise the save prompt.
        activity.onBackPressed();
        assertEquals("Underline", savedAtPrompt(chrome, pdf));
    }

    /**
     * Answers the save prompt that a back raised with Save and returns the subtype of the first
     * annotation the saved file holds on page 1.
     */
    static String savedAtPrompt(PdfController chrome, File pdf) throws Exception {
        // Waits up to 250 rounds of 20 ms for the prompt; if none appears, the cast below receives
        // null.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        shownTexts(prompt.getWindow().getDecorView(), texts);
        // Collects every text the prompt shows and fails when any two are equal, since a set of
        // them would then be smaller than the list.
        assertEquals("the prompt says one thing twice: " + texts, texts.size(), new HashSet<>(texts).size());
        prompt.primaryButton.performClick();
        // Saving ends by returning to VIEW, so the file is read only once that has happened.
        for (int i = 0; i < 250 && chrome.modes.primary != ReaderAction.VIEW; i++) {
            Thread.sleep(20);
            idle();
        }
        assertSame(ReaderAction.VIEW, chrome.modes.primary);
        try (PDDocument saved = PDDocument.load(pdf)) {
            // get(0) throws if the saved page has no annotations, which makes the test fail.
            return saved.getPage(0).getAnnotations().get(0).getSubtype();
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void searchListsItsHitsAndANewQueryWithoutHitsClearsThem() throws Exception {
        // Three pages with "Zebra" on the first and third, so the two hits are at view indices 0
        // and 2.
        PdfController chrome = open(ContentEditTapTest.textPdf("hits.pdf", "Zebra one", "No animals", "Zebra two"));
        DocumentActivity activity = chrome.actionHandler.activity;
        View window = activity.getWindow().getDecorView();
        Taps.tap(window, "Search");
        search(chrome, "zebra");
        assertEquals(2, activity.blockFormatter.matches.size());
        assertNotNull(chrome.search);
        SheetOverlay sheet = (SheetOverlay) chrome.search.sheet;
        ViewGroup rows = sheet.frame.content;
        assertEquals(2, rows.getChildCount());
        // The second row is the third page's hit; clicking it shows that page and closes the
        // sheet.
        rows.getChildAt(1).performClick();
        idle();
        assertEquals(2, activity.docView.getDisplayedViewIndex());
        assertNull(chrome.search.sheet);

        // A query that finds nothing leaves no hit drawn and lists nothing.
        search(chrome, "giraffe");
        // A query with no hits clears the match list and the drawn hits, and opens no sheet.
        assertTrue(activity.blockFormatter.matches.isEmpty());
        assertNull(activity.docView.searchHits);
        assertNull(chrome.search.sheet);
        Taps.tap(window, "Close search");
        // Closing the search shows the reading bar again and hides the search bar.
        assertTrue(chrome.viewTopBar.isShown() && !chrome.searchBar.isShown());
    }

    /** Taps the More sheet's row {@code index} and returns the screen its flow starts once the document is ready. */
    /** Adds the text of every TextView under view (title, message, buttons of a prompt). */
    static void shownTexts(View view, List<String> out) {
        // A depth-first walk that adds each view's text when it is a TextView, which includes
        // buttons.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Taps the More cell and the row at `index`, then polls up to 250 rounds for the next started
     * activity. That call also removes the intent from the shadow's queue, and the result is null
     * if nothing was started in time.
     */
    static Intent moreRow(PdfController chrome, int index) throws Exception {
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.MORE);
        ((ExportImagesController) chrome.panelRegistry.panels.get(ReaderAction.MORE)).view.content.getChildAt(index).performClick();
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Answers the file picker {@code create} with {@code name} in the app's files and waits until
     * the viewer has written it.
     */
    static File written(DocumentActivity activity, Intent create, String name) throws Exception {
        // The result names a file in the app's files directory as the place the user chose.
        File out = new File(activity.getFilesDir(), name);
        shadowOf(activity).receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // Waits while a flush is pending, a save token is active or the file does not yet exist,
        // for at most 250 rounds; the file is returned even if it is still missing.
        for (int i = 0; i < 250 && (activity.flushPending || activity.saveGate.activeToken != 0L || !out.exists()); i++) {
            Thread.sleep(20);
            idle();
        }
        return out;
    }

    /**
     * Types the query and fires the keyboard's search action, then polls until searchTask is
     * cleared, for at most 250 rounds.
     */
    static void search(PdfController chrome, String query) throws Exception {
        DocumentActivity activity = chrome.actionHandler.activity;
        chrome.searchBar.queryField.setText(query);
        chrome.searchBar.queryField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 250 && activity.blockFormatter.searchTask != null; i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
