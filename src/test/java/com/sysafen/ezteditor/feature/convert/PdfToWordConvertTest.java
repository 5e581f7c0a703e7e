package com.sysafen.ezteditor.feature.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.SavedStateHandle;
import java.io.File;

import com.briteto.pdf.viewer.ContentEditTapTest;
import java.io.FileInputStream;
import java.time.Duration;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PDF to Word: each page's text becomes paragraphs of the .docx, a page break before every later page. */
@RunWith(RobolectricTestRunner.class)
public class PdfToWordConvertTest {

    @Test
    public void twoPagePdfBecomesADocxWithTheirText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = ContentEditTapTest.textPdf(new File(app.getCacheDir(), "report.pdf"), "First page text", "Second page text");
        ConvertViewModel vm = new ConvertViewModel(app, new SavedStateHandle());
        vm.selectOutput(ConvertOutput.DOCX);
        vm.start(Uri.fromFile(pdf));
        long end = System.currentTimeMillis() + 20_000;
        while (vm.getState().getValue().getStatus() != ConvertStatus.DONE && System.currentTimeMillis() < end) idle();
        String path = vm.getState().getValue().getResultPath();
        assertTrue("no result: " + vm.getState().getValue(), path != null);
        try (XWPFDocument docx = new XWPFDocument(new FileInputStream(path))) {
            assertEquals("First page text", docx.getParagraphs().get(0).getText());
            assertEquals("Second page text", docx.getParagraphs().get(1).getText());
            assertTrue(docx.getParagraphs().get(1).isPageBreak());
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }
}
