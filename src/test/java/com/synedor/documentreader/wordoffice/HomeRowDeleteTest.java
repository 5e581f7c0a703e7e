package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.model.PdfList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A home row's menu, Delete, then the confirmation's Delete: the file leaves the disk and the home list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeRowDeleteTest {

    @Test
    public void rowMenuDeleteRemovesFileAndRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = HomeListScanTest.downloadPdf("old_invoice.pdf");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && shown.indexOf("old_invoice.pdf") < 0; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            HomeListScanTest.collectRows(activity.getWindow().getDecorView(), shown);
        }
        assertTrue("home list rows: " + shown, shown.indexOf("old_invoice.pdf") >= 0);

        // The row's "more" icon opens the options sheet (it ignores taps within a second of the
        // last one, so the clock is moved past that); its Delete opens the confirmation;
        // both are tapped by the words they show.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView list = findShownList(activity.getWindow().getDecorView());
        Taps.tap(list.getChildAt(0), activity.getString(R.string.home_row_more));
        Dialog sheet = ShadowDialog.getLatestDialog();
        Taps.tap(sheet.getWindow().getDecorView(), "Delete");
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertFalse("file still on disk", pdf.exists());
        shown.setLength(0);
        HomeListScanTest.collectRows(activity.getWindow().getDecorView(), shown);
        assertFalse("home list rows: " + shown, shown.indexOf("old_invoice.pdf") >= 0);
        for (PdfList d : activity.getDocuments()) {
            assertFalse("home documents still hold " + d.getAbsPath(), pdf.getPath().equals(d.getAbsPath()));
        }
    }

    /** The shown list that has rows, or null. */
    static RecyclerView findShownList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findShownList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
