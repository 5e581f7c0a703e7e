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

import static org.junit.Assert.assertEquals;

/** The page extractor opens a PDF, counts its pages and pages through it with its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtractPageActivityTest {

    @Test
    public void opensPdfAndPagesThroughIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "three.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(pdf);
        }
        Intent intent = new Intent(app, ExtractPageActivity.class).putExtra("filePath", pdf.getAbsolutePath());

        ExtractPageActivity activity = Robolectric.buildActivity(ExtractPageActivity.class, intent).setup().get();

        assertEquals("1 / 3", activity.binding.tvCount.getText().toString());
        activity.binding.next.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", activity.binding.tvCount.getText().toString());
    }
}
