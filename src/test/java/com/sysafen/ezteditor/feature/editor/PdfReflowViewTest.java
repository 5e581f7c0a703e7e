/*
 * Checks that the PDF reading view keeps its document usable by a running OCR job after the view
 * is destroyed. The test puts a blocking OCR provider on PdfReflowOcr's companion, builds the
 * reading surface for a blank two-page PDF and taps the run-OCR button. Two latches order the
 * threads: started tells the test that OCR is inside the provider, and resume releases the
 * provider only after surface.destroy(). The provider then counts pages through the handle it was
 * given, and the test expects both pages. The @After method resets the static provider between
 * tests.
 */
package com.sysafen.ezteditor.feature.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.viewer.DocumentView;
import com.sysafen.ezteditor.VdReflowSurfaceFactory;
import com.sysafen.ezteditor.core.engine.VdNative;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The reading view of a PDF, as the viewer's reading mode creates it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfReflowViewTest {

    @After
    public void clearProvider() {
        // The provider is static and outlives the test, so it is set back to null after each one.
        PdfReflowOcr.COMPANION.setProvider(null);
    }

    @Test
    public void closingTheViewDuringOcrKeepsThePdfOpenUntilOcrEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "scan.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Two empty pages, which the final page count of 2 must match.
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        // −1 means the provider has not reached its count yet, and the wait loop below polls until
        // it has.
        AtomicInteger pagesSeen = new AtomicInteger(-1);
        PdfReflowOcr.COMPANION.setProvider((handle, onProgress, cont) -> {
            started.countDown();
            try {
                // Holds the OCR thread until the test releases it, for 10 seconds at most. On a
                // timeout await returns false and the provider goes on anyway.
                resume.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, ending the provider's run.
                throw new IllegalStateException(e);
            }
            // An OCR engine reads the pages through the handle while it runs.
            pagesSeen.set(VdNative.pdfPageCount(handle));
            // The returned text is not checked; only the page count matters here.
            return "scanned text".getBytes(StandardCharsets.UTF_8);
        });

        DocumentView surface = new VdReflowSurfaceFactory().create(app, Uri.fromFile(pdf), "scan.pdf", 0, () -> { });
        // The OCR button shows only once the view has laid itself out, so it is awaited rather
        // than looked up once.
        awaitVisibleButton(surface.getView(), app.getString(R.string.ed_pdf_reflow_run_ocr)).performClick();
        // Waits until OCR is inside the provider, so destroy happens in the middle of the run.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        surface.destroy();
        // Gives destroy 300 ms to finish its own work before the provider goes on to use the
        // handle.
        Thread.sleep(300);
        resume.countDown();
        // Polls for up to 10 seconds for the provider to record a count.
        long end = System.currentTimeMillis() + 10_000;
        while (pagesSeen.get() < 0 && System.currentTimeMillis() < end) Thread.sleep(10);

        // A count of 2 means the handle still read both pages after the view was destroyed.
        assertEquals(2, pagesSeen.get());
    }

    /**
     * Each 10 ms round idles the main looper so loading and layout posts run, for 10 seconds at
     * most. Then it fails with an AssertionError naming the text.
     */
    private static Button awaitVisibleButton(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Button button = findButton(root, text);
            // A button that exists but is hidden does not count yet.
            if (button != null && button.getVisibility() == View.VISIBLE) return button;
            Thread.sleep(10);
        }
        throw new AssertionError("no visible button " + text);
    }

    private static Button findButton(View view, String text) {
        // The same depth-first walk as elsewhere, but only Button views can match.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
