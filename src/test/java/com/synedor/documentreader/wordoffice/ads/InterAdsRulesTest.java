/*
 * Tests InterAds.showAdsBreak against an ad placed straight into the class's static fields. hold
 * writes a HeldAd into mInterstitialAd and a load time ageMs in the past into loadTimeAd through
 * reflection, so each case chooses the ad's age without the ads SDK. HeldAd records each show and
 * the callback InterAds installs, so a test can fire the shown and dismissed events by hand and
 * count how often the caller's continuation ran.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home interstitial (InterAds): when a held ad may show, and when the caller goes on without it. */
@RunWith(RobolectricTestRunner.class)
public class InterAdsRulesTest {

    /** An ad as the SDK would hand it over; counts its shows and keeps the screen callback. */
    public static class HeldAd extends InterstitialAd {
        /**
         * Each show call adds one; nothing is displayed.
         */
        public int shows;
        /**
         * The callback InterAds installs, kept so tests can fire its events.
         */
        public FullScreenContentCallback screen;
        @Override public String getAdUnitId() { return "unit"; }
        @Override public ResponseInfo getResponseInfo() { return null; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { screen = c; }
        @Override public void setOnPaidEventListener(OnPaidEventListener l) { }
        @Override public void show(Activity activity) { shows++; }
    }

    /**
     * The ad reads as loaded ageMs milliseconds ago; 0 makes it fresh.
     */
    private static HeldAd hold(long ageMs) throws Exception {
        HeldAd ad = new HeldAd();
        set("mInterstitialAd", ad);
        set("loadTimeAd", new Date().getTime() - ageMs);
        return ad;
    }

    private static void set(String name, Object value) throws Exception {
        Field f = InterAds.class.getDeclaredField(name);
        f.setAccessible(true);
        // The target is null because the fields are static; setAccessible lifts any access check
        // on them.
        f.set(null, value);
    }

    @Test
    public void dismissedAdStartsA30SecondCooldown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] resumed = {0};
        HeldAd first = hold(0);
        // The held ad shows, and the continuation waits until the dismiss callback fires.
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertEquals(1, first.shows);
        assertEquals("the caller waits while the ad is up", 0, resumed[0]);
        first.screen.onAdShowedFullScreenContent();
        first.screen.onAdDismissedFullScreenContent();
        assertEquals(1, resumed[0]);
        shadowOf(Looper.getMainLooper()).idle(); // the preload for next time reports no fill

        HeldAd next = hold(0);
        // Right after the dismissal, and again 29 s later, the fresh ad is refused and the caller
        // goes on at once, so resumed climbs from 1 to 3 while next shows nothing.
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertEquals("no ad within 30 s of the last one", 0, next.shows);
        assertEquals(3, resumed[0]);

        // Two more seconds put the clock 31 s past the dismissal, beyond the 30 s cooldown, so the
        // same held ad now shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertEquals(1, next.shows);
    }

    @Test
    public void staleAdOrPremiumUserGoesOnWithoutAnAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] resumed = {0};
        // 4 h plus one minute is 14,460,000 ms, just past a four-hour age limit; the 3 h ad below
        // stays within it.
        HeldAd stale = hold(4 * 3600_000L + 60_000L);
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertEquals("an ad loaded over 4 hours ago is not shown", 0, stale.shows);
        assertEquals(1, resumed[0]);

        HeldAd fresh = hold(3 * 3600_000L);
        // With premium set to 1, even an ad within the age limit is skipped and the continuation
        // runs at once.
        new Prefs(App.getMyApp()).setPremium(1);
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertEquals("premium users see no interstitial", 0, fresh.shows);
        assertEquals(2, resumed[0]);

        // Once premium is cleared the same fresh ad shows, so premium alone held it back above.
        new Prefs(App.getMyApp()).setPremium(0);
        InterAds.showAdsBreak(activity, () -> resumed[0]++);
        assertTrue("a fresh ad shows to an unpaid user", fresh.shows == 1);
    }
}
