package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's Rate us: the dialog's close leaves things as they were; three stars turn its
 * button to Feedback, a mail to the makers; five stars keep Rate now, the store page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RateDialogTest {

    @Test
    public void threeStarsSendFeedbackAndFiveOpenTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        HomeListScanTest.downloadDir();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo play = new ResolveInfo();
        play.activityInfo = new android.content.pm.ActivityInfo();
        play.activityInfo.packageName = "com.android.vending";
        play.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, play);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Whatever home started on its own is not of interest here.
        }

        View dialog = openRateDialog(home);
        Taps.tap(dialog, R.id.ivCancelRate);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        dialog = openRateDialog(home);
        touchStars(dialog.findViewById(R.id.ratingBar), 0.55f);
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0f);
        Taps.tap(dialog, home.getString(R.string.feedback));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Rated once, the drawer goes straight to the store; asked again from a fresh start, five
        // stars (the dialog's own choice) lead there from the dialog.
        app.getSharedPreferences("pdf_reader", 0).edit().clear().commit();
        dialog = openRateDialog(home);
        Taps.tap(dialog, home.getString(R.string.rate_now));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());
    }

    /** The drawer's Rate us; gives the rate dialog's window. */
    private static View openRateDialog(MainActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.rateUs, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** A finger put down and lifted at {@code fraction} of the stars' width. */
    private static void touchStars(View stars, float fraction) {
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * fraction;
        float y = stars.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
