/*
 * Drives ConvertViewModel directly, without its fragment: it sets the PPTX_IMAGE output, prepares
 * the file, starts, then waits on the view model's state and opens the result with Apache POI.
 * Every wait goes through until, which idles the main looper between real sleeps so that work
 * queued on it can run while the test thread waits.
 */
package com.sysafen.ezteditor.feature.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.SavedStateHandle;
import java.io.File;

import com.briteto.pdf.viewer.ContentEditTapTest;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** PDF to PowerPoint (editable slides): each page of a two-page PDF becomes a slide holding the page's picture. */
@RunWith(RobolectricTestRunner.class)
public class PdfToPowerPointTest {

    @Test
    public void twoPagePdfBecomesTwoPictureSlides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = ContentEditTapTest.textPdf(new File(app.getCacheDir(), "brochure.pdf"), "Welcome", "Prices");
        // The screen PdfConvertActivity hosts for "powerpoint": its view model, as ConvertFragment drives it.
        ConvertViewModel vm = new ConvertViewModel(app, new SavedStateHandle());
        // Both the chosen output and the set of allowed outputs hold PPTX_IMAGE alone.
        vm.initializeConfiguration(ConvertOutput.PPTX_IMAGE, java.util.Collections.singleton(ConvertOutput.PPTX_IMAGE));
        Uri uri = Uri.fromFile(pdf);
        vm.prepare(uri);
        // start is called only after prepare has filled in the file name.
        until(() -> !vm.getState().getValue().getFileName().isEmpty(), "the file name");
        vm.start(uri);
        // READY is ruled out as well as RUNNING, so a state still at READY right after start does
        // not end the wait.
        until(() -> vm.getState().getValue().getStatus() != ConvertStatus.RUNNING
                && vm.getState().getValue().getStatus() != ConvertStatus.READY, "the end of the conversion");
        ConvertState done = vm.getState().getValue();
        // The failure message is the assertion's message, so a failed run reports its reason.
        assertEquals(done.getFailureMessage(), ConvertStatus.DONE, done.getStatus());
        try (InputStream in = new java.io.FileInputStream(done.getResultPath()); XMLSlideShow deck = new XMLSlideShow(in)) {
            assertEquals(2, deck.getSlides().size());
            // Only the first shape of each slide is checked to be a picture.
            for (XSLFSlide slide : deck.getSlides()) assertTrue(slide.getShapes().get(0) instanceof XSLFPictureShape);
        }
    }

    /**
     * Idles 10 ms of main-looper time, checks ok, then sleeps 10 ms of real time, until ok holds
     * or 20 s of wall-clock time pass, then fails with "no " followed by the description.
     */
    private static void until(BooleanSupplier ok, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (ok.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what);
    }
}
