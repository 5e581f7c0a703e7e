package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's banner: while the ad loads, its "Ad label" strip stands in its place; with no fill (the
 * only answer here) the strip goes, and a premium user never sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerStripTest {

    private static int stripAfterStart(int premium) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("Premium", premium).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.shimmer_layout).getVisibility();
    }

    @Test
    public void stripClosesWithNoFillAndForPremium() {
        ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, as on a phone
        assertEquals("unpaid, no fill", View.GONE, stripAfterStart(0));
        assertEquals("premium", View.GONE, stripAfterStart(1));
    }
}
