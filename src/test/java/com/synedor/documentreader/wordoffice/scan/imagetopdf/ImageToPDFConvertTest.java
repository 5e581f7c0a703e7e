package com.synedor.documentreader.wordoffice.scan.imagetopdf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.briteto.PDFViewEditorActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Two picked images, the convert button, Save in the options sheet: one PDF with two pages. The
 * sheet's close (by its id) dismisses it first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w411dp-h891dp")
public class ImageToPDFConvertTest {

    /** FileProvider keeps the roots of the first test that used an authority; each test has new app folders. */
    @Before
    public void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void savesTwoImagesAsTwoPagePdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File png = new File(app.getCacheDir(), "img" + i + ".png");
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
            paths.add(png.getAbsolutePath());
        }
        Intent intent = new Intent(app, ImageToPDFActivity.class).putStringArrayListExtra("extra_image_paths", paths);
        ImageToPDFActivity activity = Robolectric.buildActivity(ImageToPDFActivity.class, intent).setup().get();
        assertEquals(2, ImageToPDFActivity.images.size());
        // The options sheet's close takes it away; Secure PDF by its word shows the password.
        Taps.tap(activity.getWindow().getDecorView(), R.id.converttopdf);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("convertPDFOption");
        View sheetWindow = sheet.requireDialog().getWindow().getDecorView();
        assertFalse(sheetWindow.findViewById(R.id.editTextPassword).isShown());
        Taps.tap(sheetWindow, activity.getString(R.string.image_pdf_secure));
        assertTrue(sheetWindow.findViewById(R.id.editTextPassword).isShown());
        Taps.tap(sheetWindow, R.id.ivClose);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("convertPDFOption"));

        // The viewer the app opens next is told where the PDF was written.
        Intent viewer = saveAs(activity, "two");
        File pdf = new File(viewer.getStringExtra("filePath"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Document Reader/two.pdf"), pdf);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
        }
    }

    /** The convert button, {@code name} in the options sheet, its Save: gives the viewer the app opens next. */
    public static Intent saveAs(ImageToPDFActivity activity, String name) throws InterruptedException {
        Taps.tap(activity.getWindow().getDecorView(), R.id.converttopdf);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("convertPDFOption");
        ((EditText) sheet.requireView().findViewById(R.id.etFileName)).setText(name);
        sheet.requireView().findViewById(R.id.tvSave).performClick();
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewEditorActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }
}
