/*
 * Robolectric tests that build small A4 PDFs with PDFBox in the app's cache directory and pass
 * each file's path to ExtractPageActivity in the "filePath" extra. They then check the activity
 * through its view binding. The first test reads the page counter after opening and again after
 * the next button. The second test compares the size of the cropped bitmap, read from
 * BitmapActivity's companion field, against the crop frame's share of the overlay.
 */
package com.calmevio.pdflibrary;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.RectF;
import com.artifex.mupdfdemo.PageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The page extractor opens a PDF, counts its pages and pages through it with its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtractPageActivityTest {

    @Test
    public void opensPdfAndPagesThroughIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "three.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Three pages, so the counter starts at "1 / 3" and has a next page to move to.
            for (int i = 0; i < 3; i++) doc.addPage(new PDPage(PDRectangle.A4));
            // The file must be saved before the activity is built, because the activity opens it
            // by path; try-with-resources closes the document once it is saved.
            doc.save(pdf);
        }
        Intent intent = new Intent(app, ExtractPageActivity.class).putExtra("filePath", pdf.getAbsolutePath());

        // setup() runs create, start and resume, so the counter is already filled in when get()
        // returns.
        ExtractPageActivity activity = Robolectric.buildActivity(ExtractPageActivity.class, intent).setup().get();

        assertEquals("1 / 3", activity.binding.tvCount.getText().toString());
        activity.binding.next.performClick();
        // Runs the main-looper work posted by the click; without it the counter may still read "1
        // / 3".
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", activity.binding.tvCount.getText().toString());
    }

    /** Crop: the part of the shown page under the crop frame, in the frame's proportions, goes to BitmapActivity. */
    @Test
    public void cropTakesThePagePartUnderTheFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "one.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(pdf);
        }
        Intent intent = new Intent(app, ExtractPageActivity.class).putExtra("filePath", pdf.getAbsolutePath());
        // visible() attaches the window so the reader and overlay are laid out; the proportions
        // below divide by the overlay's width and height.
        ExtractPageActivity activity = Robolectric.buildActivity(ExtractPageActivity.class, intent).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Bitmap page = ((PageView) activity.binding.muPdfMupdfreaderview.getCurrentChild()).mEntireBm;
        RectF frame = activity.binding.overlayView.getCropViewRect();
        float overlayW = activity.binding.overlayView.getWidth(), overlayH = activity.binding.overlayView.getHeight();

        // The field is cleared first so the wait below ends only on this click's result, not on
        // one left by an earlier test.
        BitmapActivity.Companion.setBitmapCropped(null);
        activity.binding.toImage.performClick();
        // Waits until the crop is set, at most 200 tries of 10 ms, about 2 s.
        for (int i = 0; i < 200 && BitmapActivity.Companion.getBitmapCropped() == null; i++) Thread.sleep(10);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Bitmap cropped = BitmapActivity.Companion.getBitmapCropped();
        assertNotNull(cropped);
        // For example, a 600-wide frame on a 1000-wide overlay over a 1240-wide page gives 0.6 ×
        // 1240 = 744; a delta of 1 allows for rounding.
        assertEquals((int) (frame.width() / overlayW * page.getWidth()), cropped.getWidth(), 1);
        assertEquals((int) (frame.height() / overlayH * page.getHeight()), cropped.getHeight(), 1);
        assertEquals(BitmapActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
