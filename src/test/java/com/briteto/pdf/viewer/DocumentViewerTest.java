/*
 * Robolectric tests that launch the viewer activity on PDFs built on the fly with PDFBox, then
 * drive it through its dialogs, taps and synthetic touches and check its state. Each launch goes
 * through open(), and most documents come from pdf(), which can encrypt them with a user password.
 * The viewer posts its work to the main looper, so each step is followed by draining that looper
 * before asserting. Work that finishes off the main thread, such as search, is awaited by sleeping
 * and idling in a bounded loop. Each test writes its document under its own name in the app's
 * files directory.
 */
package com.briteto.pdf.viewer;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import app.pdf.render.PageScrollMode;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ScrollOrientation;
import chrome.BaseDialog;
import chrome.PasswordDialog;
import com.briteto.PDFViewEditorActivity;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF viewer's own rules on opening: password prompt, refused files, the page it reopens at. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DocumentViewerTest {

    /**
     * Builds the launch intent, naming the activity class directly and carrying the file twice: as
     * a file URI in the data and as its absolute path in the "filePath" extra.
     */
    private static Intent open(File pdf) {
        return new Intent(RuntimeEnvironment.getApplication(), PDFViewEditorActivity.class)
                .setData(Uri.fromFile(pdf)).putExtra("filePath", pdf.getAbsolutePath());
    }

    /**
     * Writes `pages` blank default-size pages to `name` in the files directory, replacing any file
     * already there; with pages at 0 the document has no pages. A null userPassword gives an
     * unencrypted file.
     */
    private static File pdf(String name, int pages, String userPassword) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            if (userPassword != null) {
                // The user password is the one needed to open the file; the owner password is
                // fixed, and a default AccessPermission is passed.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            // protect() is called before save() so the saved bytes are encrypted;
            // try-with-resources closes the in-memory document after the write.
            doc.save(file);
        }
        return file;
    }

    /** Pages stay closed until the right password; a wrong one shows the error and keeps the prompt. */
    @Test
    public void wrongPasswordKeepsPromptRightOneOpensPages() throws Exception {
        // setup() takes the activity through create, start and resume, so the document has already
        // started opening when get() returns.
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("locked.pdf", 2, "secret"))).setup().get();
        // Drains the posted open work so the password prompt exists before it is fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PasswordDialog);
        PasswordDialog prompt = (PasswordDialog) shown;
        // No document is opened while the prompt is up.
        assertNull(activity.openedDocument);

        prompt.passwordField.setText("guess");
        // 6 is the value of EditorInfo.IME_ACTION_DONE, the keyboard's done action.
        prompt.passwordField.onEditorAction(6);
        // The looper is not idled here, so the wrong-password check has to leave the prompt
        // showing and the error visible from within onEditorAction itself.
        assertTrue(prompt.isShowing());
        assertEquals(View.VISIBLE, prompt.errorView.getVisibility());
        assertNull(activity.openedDocument);

        prompt.passwordField.setText("secret");
        prompt.passwordField.onEditorAction(6);
        // Idling lets the dismissal and the posted page loading run before the page count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());
        // The adapter is expected to hold one entry per page written by pdf(), two here.
        assertEquals(2, activity.docView.getAdapter().getCount());
    }

    /** Backing out of the password prompt leaves the locked document unopened and closes the viewer. */
    @Test
    public void backOnPasswordPromptClosesViewer() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("locked2.pdf", 1, "secret"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordDialog prompt = (PasswordDialog) ShadowDialog.getLatestDialog();

        // The dialog's own back, not the activity's; the expected result is that the viewer
        // finishes with nothing opened.
        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertNull(activity.openedDocument);
        assertTrue(activity.isFinishing());
    }

    /** An empty file is refused with its own reason, and cancelling the error closes the viewer. */
    @Test
    public void emptyFileIsRefusedWithItsReason() throws Exception {
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.pdf");
        // createNewFile returns false when the file already exists, so this assertion also
        // guarantees the file is zero bytes long.
        assertTrue(empty.createNewFile());
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, open(empty)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared with the resource text for an empty file, so a generic failure
        // message would not pass.
        assertEquals(activity.getString(R.string.chrome_doc_open_failed_empty_file),
                shadowOf(error).getMessage().toString());
        assertNull(activity.openedDocument);
        // cancel() rather than a button press: cancelling the error dialog by itself must finish
        // the activity.
        error.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The page shown when the viewer is left is the page it opens at the next time. */
    @Test
    public void reopenedDocumentReturnsToLastPage() throws Exception {
        File pdf = pdf("three.pdf", 3, null);
        ActivityController<PDFViewEditorActivity> first = Robolectric.buildActivity(PDFViewEditorActivity.class, open(pdf)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the third and last page, because view indices start at 0.
        first.get().docView.setDisplayedViewIndex(2);
        // Runs the lifecycle the viewer sees on being left, so the shown page must be recorded
        // during pause, stop or destroy.
        first.pause().stop().destroy();

        // A fresh activity on the same file; it can only start at page 2 if that index was kept
        // across the two instances.
        DocumentActivity again = Robolectric.buildActivity(PDFViewEditorActivity.class, open(pdf)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, again.docView.getDisplayedViewIndex());
    }

    /** Back first returns to the page a jump was made from (pageHistory), before leaving the viewer. */
    @Test
    public void backReturnsToThePageJumpedFrom() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("jump.pdf", 3, null))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pushes the current index, 0 right after opening, as a jump would, then moves to page 2.
        activity.docView.pageHistory.push(activity.docView.getDisplayedViewIndex());
        activity.docView.setDisplayedViewIndex(2);

        // The back press is expected to pop the history back to 0 rather than close the viewer,
        // leaving the history empty.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.docView.getDisplayedViewIndex());
        assertTrue(activity.docView.pageHistory.empty());
        assertFalse(activity.isFinishing());
    }

    /** A word typed in the search bar and searched from the keyboard takes the viewer to its page. */
    @Test
    public void searchedWordShowsItsPage() throws Exception {
        // A blank first page and "Giraffe" on the second.
        File file = ContentEditTapTest.textPdf("search.pdf", "", "Giraffe");
        // The file is textPdf's two-page document described above, so the only match is on view
        // index 1.
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, open(file)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChromeSearchTopBar bar = activity.chromeHost.searchBar;
        assertEquals(View.GONE, bar.getVisibility());
        // Taps the control labelled "Search" anywhere in the window; the search bar then takes the
        // reading bar's place.
        Taps.tap(activity.getWindow().getDecorView(), "Search");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.chromeHost.viewTopBar.getVisibility());

        // The query is lowercase while the page says "Giraffe", so the expected single match
        // requires case-insensitive search.
        bar.queryField.setText("giraffe");
        bar.queryField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls at most 250 times, sleeping 20 ms and idling each time (about 5 s), until
        // searchTask is cleared; the idle delivers results posted back to the main thread. If the
        // task never ends, the assertions below fail.
        for (int i = 0; i < 250 && activity.blockFormatter.searchTask != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.blockFormatter.matches.size());
        assertEquals(1, activity.docView.getDisplayedViewIndex());
    }

    /** The reading bar's outline lists the document's bookmarks; tapping one shows its page. */
    @Test
    public void outlineEntryTakesViewerToItsPage() throws Exception {
        // Builds a two-page PDF by hand whose outline has one entry, with a fit destination
        // pointing at the second page.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "outline.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            PDPage second = new PDPage();
            doc.addPage(second);
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem entry = new PDOutlineItem();
            entry.setTitle("Chapter two");
            PDPageFitDestination target = new PDPageFitDestination();
            target.setPage(second);
            entry.setDestination(target);
            outline.addLast(entry);
            // The outline is saved only once it is attached to the document catalog.
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class, open(file)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.docView.getDisplayedViewIndex());

        Taps.tap(activity.getWindow().getDecorView(), "Outline");
        shadowOf(Looper.getMainLooper()).idle();
        // The outline opens as an overlay whose frame is a BaseDialog; the list is expected as the
        // first child of its content.
        RecyclerView list = (RecyclerView) ((BaseDialog) activity.chromeHost.host.overlay.frame).content.getChildAt(0);
        // Forces a measure and layout pass at a 1000 px width and at most 2000 px height, so the
        // RecyclerView binds its rows before they are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        // One outline entry gives one row, and that row is a plain TextView showing the entry's
        // title.
        assertEquals(1, list.getChildCount());
        android.widget.TextView row = (android.widget.TextView) list.getChildAt(0);
        assertEquals("Chapter two", row.getText().toString());

        // Clicking the row should move to index 1, the page the destination names, and clear the
        // overlay.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.docView.getDisplayedViewIndex());
        assertNull(activity.chromeHost.host.overlay);
    }

    /** In Continuous reading a hard flick toward the end stops with the last page in view, its end at the view's end. */
    @Test
    public void flingStopsAtTheLastPage() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("fling.pdf", 2, null))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PdfViewBase view = activity.docView;
        // Drags the finger up from y 800 to y 100, scrolling toward the end of a two-page
        // document; drag() then waits about a second for the fling to settle.
        EditModesTest.drag(view, 200, 800, 200, 100);
        // The strip ends with the end content, which takes no room while no ad loads.
        assertEquals(view.getHeight(), view.pageViews.get(1).getBottom());
        // The end content has to count as visible once the fling has stopped at the last page.
        assertTrue(view.endContentVisible());
    }

    /** The reading bar's view button opens the view options; a layout preset's row applies it and closes them. */
    @Test
    public void viewOptionsPresetSetsLayout() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("layout.pdf", 2, null))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the view options from the button labelled "View".
        Taps.tap(activity.getWindow().getDecorView(), "View");
        app.ui.listeners.ViewOptionsMenu menu = activity.chromeHost.host.optionsMenu;
        // The preset is found by position, so the text check guards against a reordered menu
        // before row 5 is clicked.
        View row = menu.content.getChildAt(5);
        assertEquals(activity.getString(R.string.chrome_view_continuous_vertical), ((android.widget.TextView) row).getText().toString());

        row.performClick();
        // idleFor advances the looper clock by 300 ms, so delayed work such as the menu closing
        // can run, which idle() alone would not do.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(PageScrollMode.Continuous, activity.pageMode);
        assertEquals(ScrollOrientation.Vertical, activity.scrollDirection);
        // Choosing a preset sets both the page mode and the scroll direction and clears the
        // options menu.
        assertNull(activity.chromeHost.host.optionsMenu);
    }

    /** A tap on the page while reading slides the reading bar out of view, and a second tap brings it back. */
    @Test
    public void tapOnPageHidesAndShowsReadingBar() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(PDFViewEditorActivity.class,
                open(pdf("tap.pdf", 1, null))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PdfViewBase view = activity.docView;
        View bar = activity.chromeHost.viewTopBar;
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0f, bar.getTranslationY(), 0f);
        // The bar is expected to slide by slideController.size, which must be positive for the
        // hide to be visible.
        float size = activity.chromeHost.slideController.size;
        assertTrue(size > 0);

        tapAt(view, 200, 400);
        // Hidden means the bar is translated up by exactly its slide size, within half a pixel.
        assertEquals(-size, bar.getTranslationY(), 0.5f);

        tapAt(view, 200, 400);
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }

    /**
     * A tap: a down and an up 50 ms apart at the same point with no move between them, then 400 ms
     * of looper time so delayed tap handling and the bar's slide can finish.
     */
    private static void tapAt(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }
}
