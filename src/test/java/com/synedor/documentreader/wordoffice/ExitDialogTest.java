/*
 * Stores "rated" under "pref_rate" in the "pdf_reader" preferences, then presses back twice
 * through the activity's OnBackPressedDispatcher. After each press it takes the newest dialog and
 * taps a button found by its text through Taps. The activity's isFinishing() tells the two
 * outcomes apart.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back on home (app already rated) asks before leaving: Cancel stays, Exit closes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExitDialogTest {

    @Test
    public void cancelStaysExitCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the value is stored before the activity reads it during
        // setup.
        app.getSharedPreferences("pdf_reader", 0).edit().putString("pref_rate", "rated").commit();
        HomeListScanTest.downloadPdf("notes.pdf");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Going through the dispatcher runs the activity's registered back callbacks, as a system
        // back press would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(Taps.shown(exit.getWindow().getDecorView(), "Do you want to exit the app?") != null);
        Taps.tap(exit.getWindow().getDecorView(), "Cancel");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Fetched again after the second back, so the tap goes to the dialog now shown and not to
        // the dismissed one.
        exit = ShadowDialog.getLatestDialog();
        Taps.tap(exit.getWindow().getDecorView(), "Exit");
        // isFinishing() turns true once finish() has been called.
        assertTrue(activity.isFinishing());
    }
}
