package com.sysafen.ezteditor.feature.convert;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.SavedStateHandle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Office to PDF: a file the converter can't take ends its analysis in the error state, and retry analyses it again. */
@RunWith(RobolectricTestRunner.class)
public class OfficeToPdfAnalyzeFailureTest {

    private static OfficePdfState settle(OfficeToPdfViewModel vm) throws InterruptedException {
        for (int i = 0; i < 100 && vm.getState().getValue().getStatus() == OfficePdfStatus.ANALYZING; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return vm.getState().getValue();
    }

    @Test
    public void pdfInputEndsInErrorAndRetryAnalysesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(app.getCacheDir(), "scan.pdf"); // already a PDF: not an Office input
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Uri uri = Uri.fromFile(pdf);
        OfficeToPdfViewModel vm = new OfficeToPdfViewModel(app, new SavedStateHandle());

        vm.start(uri);
        OfficePdfState failed = settle(vm);
        assertEquals(OfficePdfStatus.ERROR, failed.getStatus());
        assertEquals("This format is not supported: PDF", failed.getErrorMessage());
        assertNull(failed.getFamily());

        vm.convert(uri); // nothing to convert from an error
        assertEquals(OfficePdfStatus.ERROR, vm.getState().getValue().getStatus());

        // A Word file now stands in its place: retry analyses the file again and finds it ready
        // (the analysis runs off the main thread, so its passing ANALYZING state isn't read).
        try (XWPFDocument docx = new XWPFDocument(); FileOutputStream out = new FileOutputStream(pdf)) {
            docx.createParagraph().createRun().setText("A letter");
            docx.write(out);
        }
        vm.retry(uri);
        OfficePdfState again = settle(vm);
        assertEquals("retry analyses the file again", OfficePdfStatus.READY, again.getStatus());
        assertNotNull(again.getFamily());
    }
}
