/*
 * Puts draft.pdf and a two-page report.pdf in the download folder, records report.pdf's bytes, and
 * waits until home's list shows both. It then finds draft.pdf's laid-out row, opens its options
 * sheet, picks Rename, types "report" and saves. The checks are that draft.pdf is still on disk
 * and that report.pdf's bytes are unchanged, so a rename onto an existing name leaves both files
 * as they were.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A home row's menu, Rename, a new name, Save: the file is renamed on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeRowRenameTest {

    @Test
    public void renameToTheNameOfAnotherFileKeepsBothFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File draft = HomeListScanTest.downloadPdf("draft.pdf");
        File report = new File(HomeListScanTest.downloadDir(), "report.pdf");
        // Two blank pages written with PDFBox give report.pdf fixed contents to compare against
        // later.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(report);
        }
        // Read before the app starts, so the later comparison catches any write to report.pdf
        // during the rename.
        byte[] reportBytes = Files.readAllBytes(report.toPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        StringBuilder shown = new StringBuilder();
        // Polls up to 100 times, 100 ms apart, until both names appear in the collected row text.
        for (int i = 0; i < 100 && (shown.indexOf("draft.pdf") < 0 || shown.indexOf("report.pdf") < 0); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            HomeListScanTest.collectRows(activity.getWindow().getDecorView(), shown);
        }
        assertTrue("home list rows: " + shown, shown.indexOf("draft.pdf") >= 0 && shown.indexOf("report.pdf") >= 0);

        // draft.pdf's "more" icon opens the options sheet (taps within a second of the last one
        // are ignored, so the clock is moved past that); its Rename opens the name dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView list = HomeRowDeleteTest.findShownList(activity.getWindow().getDecorView());
        View draftRow = null;
        // Only attached children are searched, so draft.pdf has to be in a laid-out row; if
        // several rows match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            HomeListScanTest.collectRows(list.getChildAt(i), row);
            if (row.indexOf("draft.pdf") >= 0) draftRow = list.getChildAt(i);
        }
        assertNotNull("no row shows draft.pdf", draftRow);
        Taps.tap(draftRow, activity.getString(R.string.home_row_more));
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText("report");
        Taps.tap(rename.getWindow().getDecorView(), "Save");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue("draft.pdf left the disk", draft.exists());
        assertArrayEquals("report.pdf was overwritten", reportBytes, Files.readAllBytes(report.toPath()));
    }
}
