/*
 * Opens the image workspace on two cache images and launches its collage screen twice, passing
 * each collage result back to the workspace by hand. The first time, backing out leaves the
 * workspace open with both images. The second time, the 2 × 1 layout is saved as "trip"; the test
 * waits for the collage to finish and checks for a one-page PDF under Downloads. Passing that
 * RESULT_OK back finishes the workspace with RESULT_OK. Cached FileProvider roots are cleared
 * before and after the test.
 */
package com.synedor.documentreader.wordoffice.scan.imagetopdf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.synedor.documentreader.wordoffice.CollagePDFActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.scan.ScannerOutputsTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workspace's collage: backing out leaves the workspace as it was; a picked layout saved
 * closes with RESULT_OK, so the image workspace that opened it finishes too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CollageReturnTest {

    /**
     * Runs both before and after, so neither this test nor the next one sees provider roots cached
     * with another test's folders.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        ScannerOutputsTest.clearFileProviderRoots();
    }

    @Test
    public void savedCollageReturnsToTheWorkspace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Adds an external storage folder and grants MANAGE_EXTERNAL_STORAGE before the save,
        // which writes into shared Downloads.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, ImageToPDFActivity.class).putStringArrayListExtra("extra_image_paths",
                ScannerOutputsTest.paths(ScannerOutputsTest.page("c1"), ScannerOutputsTest.page("c2")));
        ImageToPDFActivity workspace = Robolectric.buildActivity(ImageToPDFActivity.class, start).setup().get();
        // Back out of the collage first: the workspace stays as it was.
        ShadowActivity.IntentForResult open = openCollage(workspace);
        CollagePDFActivity collage = Robolectric.buildActivity(CollagePDFActivity.class, open.intent).setup().get();
        collage.getOnBackPressedDispatcher().onBackPressed();
        // Each activity here is built on its own, so the collage's result code and intent are
        // handed to the workspace by hand.
        shadowOf(workspace).receiveResult(open.intent, shadowOf(collage).getResultCode(), shadowOf(collage).getResultIntent());
        assertFalse(workspace.isFinishing());
        // images is static and still holds two entries: backing out neither added nor dropped any.
        assertEquals(2, ImageToPDFActivity.images.size());

        // Two images side by side on one page, saved from the toolbar's Export PDF.
        open = openCollage(workspace);
        collage = Robolectric.buildActivity(CollagePDFActivity.class, open.intent).setup().get();
        // Idling first lets the layout choices show, so "2 × 1" can be found by its text.
        shadowOf(Looper.getMainLooper()).idle();
        Taps.tap(collage.getWindow().getDecorView(), "2 × 1");
        Taps.tap(collage.findViewById(R.id.toolbar), collage.getString(R.string.export_pdf));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editText2)).setText("trip");
        name.findViewById(R.id.bt_save).performClick();
        // The save finishes in later main-looper work, so this polls up to 100 times at 50 ms
        // (about 5 s). If the collage never finishes, loading the PDF below fails.
        for (int i = 0; i < 100 && !collage.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Document Reader/trip.pdf");
        try (PDDocument doc = PDDocument.load(pdf)) {
            // The 2 × 1 layout puts both images on a single page, so this expects one page rather
            // than two.
            assertEquals(1, doc.getNumberOfPages());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());

        shadowOf(workspace).receiveResult(open.intent, shadowOf(collage).getResultCode(), shadowOf(collage).getResultIntent());
        // Given RESULT_OK by its collage, the workspace finishes itself and passes RESULT_OK on to
        // its own caller.
        assertTrue(workspace.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(workspace).getResultCode());
    }

    /** The workspace's collage button: the collage screen, asked for a result under 265. */
    private static ShadowActivity.IntentForResult openCollage(ImageToPDFActivity workspace) {
        workspace.findViewById(R.id.collageit).performClick();
        ShadowActivity.IntentForResult open = shadowOf(workspace).getNextStartedActivityForResult();
        // 265 is the request code asserted for the collage start; a different code would fail
        // here.
        assertEquals(265, open.requestCode);
        return open;
    }
}
