package com.synedor.documentreader.wordoffice;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's "All" list shows a PDF that the storage scan finds in the Download folder,
 * under a top bar whose search opens and closes;
 * without access its empty list leads to the system's all-files access page first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeListScanTest {

    @Test
    public void homeListShowsScannedPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        downloadPdf("tiny_report.pdf");
        // SplashActivity.navigateToNext starts MainActivity with a plain intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        // The sync runs on the IO dispatcher; the list is rebuilt on the main looper.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && shown.indexOf("tiny_report.pdf") < 0; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            collectRows(activity.getWindow().getDecorView(), shown);
        }
        assertTrue("home list rows: " + shown, shown.indexOf("tiny_report.pdf") >= 0);

        // The top bar's buttons are found by their words; close search shows only while search is open.
        View window = activity.getWindow().getDecorView();
        assertFalse(activity.findViewById(R.id.ivCancelSearch).isShown());
        Taps.tap(window, activity.getString(R.string.search_document));
        ((android.widget.EditText) activity.findViewById(R.id.etSearchDoc)).setText("tiny");
        Taps.tap(window, activity.getString(R.string.home_close_search));
        assertFalse(activity.findViewById(R.id.ivCancelSearch).isShown());
        // The full list comes back without the empty state over it.
        assertFalse(activity.findViewById(R.id.llEmptyView).isShown());
        Taps.target(window, activity.getString(R.string.drawer_premium));
    }

    /**
     * No all-files access yet: "Not now" puts the welcome header away, the empty list's "Give
     * permission" opens the system's all-files access page for this app; access given there, the
     * list shows the PDF in Download.
     */
    @Test
    public void givePermissionOpensAllFilesAccessThenTheListFills() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(new File(download, "later_report.pdf"));
        }
        // The system's all-files access switch, off.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View window = activity.getWindow().getDecorView();
        Taps.tap(window, activity.getString(R.string.home_not_now));
        assertFalse(activity.findViewById(R.id.lnl_permission).isShown());

        Taps.tap(window, "Give permission");
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // Switched on there, then back to home.
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Shadows.shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && shown.indexOf("later_report.pdf") < 0; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown.setLength(0);
            collectRows(window, shown);
        }
        assertTrue("home list rows: " + shown, shown.indexOf("later_report.pdf") >= 0);
    }

    /**
     * Grants "all files access" (Environment.isExternalStorageManager() checks the first external
     * volume and this permission) and puts a one-page PDF named {@code name} in Download.
     */
    public static File downloadPdf(String name) throws Exception {
        File pdf = new File(downloadDir(), name);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        return pdf;
    }

    /** Grants "all files access" and gives the Download folder the home scan reads. */
    public static File downloadDir() {
        ShadowEnvironment.addExternalDir("emulated");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        return download;
    }

    /** Collects the texts the window shows, the lists' laid-out rows included. */
    public static void collectRows(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.append('\n').append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectRows(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
