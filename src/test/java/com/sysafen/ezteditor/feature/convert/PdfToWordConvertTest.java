/*
 * Reaches the conversion screen as a user does, through the Tools tab, the PDF to document card
 * and a picked PDF, using ToolsConversionRouteTest's helpers, then works the screen by its visible
 * labels through Taps. The first test checks range validation, the result panel, and that the
 * .docx opens both as a Word file and in EztOfficeActivity's editor. The second holds the first
 * read of the PDF on a latch, so the cancelled run is still busy when Retry starts a new one.
 * Panels are checked with assertOnly, and every wait goes through idleUntil.
 */
package com.sysafen.ezteditor.feature.convert;

import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.openTools;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.pick;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.screenOf;
import static com.synedor.documentreader.wordoffice.office.ToolsConversionRouteTest.tapCard;
import static com.sysafen.ezteditor.PdfConvertActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.briteto.pdf.viewer.ContentEditTapTest;
import com.google.android.material.textfield.TextInputLayout;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;
import com.sysafen.ezteditor.feature.editor.EditorFragment;
import com.sysafen.ezteditor.feature.editor.EditorViewModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PDF to Word from the Tools tab's "PDF to document" card, on a phone: each page's text becomes
 * paragraphs of the .docx, a page break before every later page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PdfToWordConvertTest {

    /**
     * Before Convert only the options show; a page range past the last page says so under it and
     * keeps them; Convert then shows the result alone (name, Open, Share; no stage list), and Open
     * shows the .docx in the Word editor.
     */
    @Test
    public void twoPagePdfBecomesADocxTheEditorOpens() throws Exception {
        MainActivity main = openTools();
        File pdf = ContentEditTapTest.textPdf(new File(main.getCacheDir(), "agenda.pdf"), "First page text", "Second page text");
        tapCard(main, "PDF to document");
        Fragment screen = screenOf(pick(main, pdf));
        View root = screen.requireView();
        // The test waits for the ready panel, polling for up to 10 s, before it checks the panels.
        idleUntil(() -> root.findViewById(R.id.convert_ready_panel).isShown());
        assertOnly(root, R.id.convert_ready_panel);
        // shown returns null here: there is no Open action before a conversion.
        assertNull(Taps.shown(root, "Open"));

        TextView to = root.findViewById(R.id.convert_range_end_input);
        // The PDF has two pages, so an end of 3 is out of range.
        to.setText("3");
        Taps.tap(root, "Convert to DOCX");
        TextInputLayout toField = root.findViewById(R.id.convert_range_end_layout);
        // Both conditions are awaited: the error shows on the end field while the ready panel, not
        // progress or result, stays up.
        idleUntil(() -> toField.getError() != null && root.findViewById(R.id.convert_ready_panel).isShown());
        assertEquals(main.getString(R.string.convert_range_error_bounds), String.valueOf(toField.getError()));
        assertOnly(root, R.id.convert_ready_panel);

        // With the end field blank again the range no longer passes the last page, and the
        // conversion runs.
        to.setText("");
        Taps.tap(root, "Convert to DOCX");
        idleUntil(() -> root.findViewById(R.id.convert_result_panel).isShown());
        assertOnly(root, R.id.convert_result_panel);
        assertEquals("agenda.docx", ((TextView) root.findViewById(R.id.convert_result_name)).getText().toString());
        // The stage label from R.string.convert_stage_analyze must not show next to the result.
        assertNull("the stage list stays", Taps.shown(root, main.getString(R.string.convert_stage_analyze)));
        // Share is only checked as a tap target of usable size; it is not tapped.
        Taps.target(root, "Share");
        Taps.tap(root, "Open");

        // Open's intent is the next one the host activity started, and its data is the converted
        // file's URI.
        Intent opened = shadowOf(screen.requireActivity()).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && opened.getData().getPath().endsWith("agenda.docx"));
        // Read back through the content resolver with the URI the editor gets: paragraph 0 holds
        // page one's line, and paragraph 1 holds page two's line with the page break that starts
        // the second page.
        try (InputStream in = main.getContentResolver().openInputStream(opened.getData()); XWPFDocument docx = new XWPFDocument(in)) {
            assertEquals("First page text", docx.getParagraphs().get(0).getText());
            assertEquals("Second page text", docx.getParagraphs().get(1).getText());
            assertTrue(docx.getParagraphs().get(1).isPageBreak());
        }
        // The same intent launches EztOfficeActivity; its first fragment is the editor, and a
        // ViewModelProvider on that fragment gives the EditorViewModel scoped to it.
        EztOfficeActivity office = Robolectric.buildActivity(EztOfficeActivity.class, opened).setup().get();
        EditorFragment editor = (EditorFragment) office.getSupportFragmentManager().getFragments().get(0);
        EditorViewModel vm = new ViewModelProvider(editor).get(EditorViewModel.class);
        // Waits up to 10 s for metaNow to be non-null, and fails if it is still null.
        idleUntil(() -> vm.metaNow() != null);
        assertNotNull("the Word editor could not open it", vm.metaNow());
    }

    /**
     * Cancel on a 300-page PDF, then Retry at once: the retry runs, shows its progress and converts
     * to the end; the cancelled run's end ("Conversion cancelled") never shows over it.
     */
    @Test
    public void cancelThenRetryAtOnceEndsOnTheResult() throws Exception {
        MainActivity main = openTools();
        // The test builds 300 one-line pages, Page 1 to Page 300.
        String[] pages = new String[300];
        for (int i = 0; i < pages.length; i++) pages[i] = "Page " + (i + 1);
        File pdf = ContentEditTapTest.textPdf(new File(main.getCacheDir(), "archive.pdf"), pages);
        tapCard(main, "PDF to document");
        View root = screenOf(pick(main, pdf)).requireView();
        idleUntil(() -> root.findViewById(R.id.convert_ready_panel).isShown());
        // The source is slow to read once (a file still coming in): the cancelled run is still at
        // work when Retry is tapped, and ends right after.
        CountDownLatch slow = new CountDownLatch(1);
        // once lets only the first open of the URI get the held stream; every later call to this
        // supplier returns null.
        AtomicBoolean once = new AtomicBoolean(true);
        // The supplier is registered for this FileProvider URI, so it affects reads of that URI
        // only.
        Uri uri = FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", pdf);
        shadowOf(main.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            if (!once.getAndSet(false)) return null;
            try {
                // Each array read waits on the latch, so the first run gets no bytes until the
                // latch is released; an interrupt during the wait ends the read with
                // InterruptedIOException.
                return new FilterInputStream(new FileInputStream(pdf)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        try {
                            slow.await();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                        return super.read(b, off, len);
                    }
                };
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so a failure to open the file is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        });
        // Convert, Cancel and Retry are all tapped while the first run is held on the latch, and
        // the latch opens only after Retry, so the cancelled run ends while the retry is already
        // under way.
        Taps.tap(root, "Convert to DOCX");
        Taps.tap(root, "Cancel");
        Taps.tap(root, "Retry");
        slow.countDown();
        // Up to 2000 rounds of idling plus a 5 ms sleep, at least 10 s, until the result panel
        // shows. restarted turns true once the progress panel has been seen, and from then on a
        // visible error panel fails the test; an error panel before that point is not checked.
        boolean restarted = false;
        for (int i = 0; i < 2000 && !root.findViewById(R.id.convert_result_panel).isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            restarted |= root.findViewById(R.id.convert_progress_panel).isShown();
            assertFalse("the cancelled run ended the retry", restarted && root.findViewById(R.id.convert_error_panel).isShown());
            Thread.sleep(5);
        }
        assertTrue("the retry shows no progress", restarted);
        assertOnly(root, R.id.convert_result_panel);
        // The converted folder must hold archive.docx alone, so neither run left another file
        // there.
        File converted = new File(main.getFilesDir(), "converted");
        assertEquals("[archive.docx]", Arrays.toString(converted.list()));
        try (InputStream in = new FileInputStream(new File(converted, "archive.docx")); XWPFDocument docx = new XWPFDocument(in)) {
            // Index 299 holds Page 300, one paragraph per page, so the retry converted every page.
            assertEquals("Page 300", docx.getParagraphs().get(299).getText());
        }
    }

    /** Of the screen's four state panels, only {@code shown} is shown. */
    private static void assertOnly(View root, int shown) {
        // The assertion's message is the panel's resource entry name, so a failure names the panel
        // in the wrong state.
        for (int id : new int[] {R.id.convert_ready_panel, R.id.convert_progress_panel, R.id.convert_result_panel, R.id.convert_error_panel}) {
            assertEquals(root.getResources().getResourceEntryName(id), id == shown, root.findViewById(id).isShown());
        }
    }
}
