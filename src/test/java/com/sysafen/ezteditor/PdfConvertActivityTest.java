package com.sysafen.ezteditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.feature.convert.ConvertFragment;
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import com.briteto.pdf.viewer.ContentEditTapTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PDF to Word from the PDF viewer's More sheet: the conversion screen opens on the PDF and Start makes the .docx. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PdfConvertActivityTest {

    /** Idles the main looper until [done] holds (background work posts back to it), at most 10 s. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps Start on the conversion screen [root] and waits for its end: the result file's name,
     * or the failure message when the engine refused.
     */
    public static String startAndAwaitEnd(View root) throws InterruptedException {
        View start = root.findViewById(R.id.convert_btn_start);
        idleUntil(start::isEnabled);
        start.performClick();
        View result = root.findViewById(R.id.convert_result_panel);
        View error = root.findViewById(R.id.convert_error_panel);
        idleUntil(() -> result.isShown() || error.isShown());
        assertTrue("the conversion never ended", result.isShown() || error.isShown());
        return ((TextView) root.findViewById(result.isShown() ? R.id.convert_result_name : R.id.convert_error_msg)).getText().toString();
    }

    @Test
    public void wordTargetOpensTheConverterAndStartMakesADocx() throws Exception {
        // Two pages of one line each, in the cache (a FileProvider root).
        File pdf = ContentEditTapTest.textPdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf"),
                "Quarterly report page 1.", "Quarterly report page 2.");
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        PdfEngineLauncher.openConversion(viewer, Uri.fromFile(pdf), "word");
        Intent sent = shadowOf(viewer).getNextStartedActivity();

        PdfConvertActivity activity = Robolectric.buildActivity(PdfConvertActivity.class, sent).setup().get();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_convert_host);
        assertTrue("no conversion screen: " + screen, screen instanceof ConvertFragment);
        View root = screen.requireView();
        String end = startAndAwaitEnd(root);
        assertEquals("report.docx", end);
        assertEquals("report.pdf", ((TextView) root.findViewById(R.id.convert_file_name)).getText().toString());

        // A target the screen does not convert to closes it with nothing shown.
        Intent unknown = new Intent(sent).putExtra("com.sysafen.ezteditor.pdfengine.extra.CONVERSION_TARGET", "epub");
        assertTrue(Robolectric.buildActivity(PdfConvertActivity.class, unknown).setup().get().isFinishing());
    }
}
