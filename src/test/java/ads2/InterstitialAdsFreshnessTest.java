/*
 * Runs InterstitialAds.show three times in one sequence over its static ad slot and the app
 * preferences: an ad past the age limit, a fresh ad with ads removed, then the same fresh ad for
 * an unpaid user. A counter tracks the after-ad callback, which runs at once when no ad shows and
 * otherwise waits for a close that the held ad never sends.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.ads.InterAdsRulesTest.HeldAd;
import com.synedor.documentreader.wordoffice.common.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The editor's interstitial (ads2.InterstitialAds): only an ad under 30 minutes old shows, and never with ads removed. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsFreshnessTest {

    /**
     * Puts the ad in the static slot and backdates its load time by wall clock: 31 minutes is
     * 1,860,000 ms, past the 1,800,000 ms of 30 minutes, while 20 minutes is 1,200,000 ms, under
     * it.
     */
    private static HeldAd hold(long ageMs) {
        HeldAd ad = new HeldAd();
        InterstitialAds.ad = ad;
        InterstitialAds.loadedAt = new Date().getTime() - ageMs;
        return ad;
    }

    /** The held ad never closes: later tests' screens must not wait on it. */
    @After
    public void dropHeldAd() {
        InterstitialAds.ad = null;
    }

    @Test
    public void oldAdOrRemovedAdsSkipTheAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        HeldAd old = hold(31 * 60_000L);
        InterstitialAds.show(activity, () -> done[0]++, "save");
        assertEquals("an ad loaded 31 minutes ago is not shown", 0, old.shows);
        assertEquals(1, done[0]);
        shadowOf(Looper.getMainLooper()).idle(); // the reload it starts reports no fill

        HeldAd fresh = hold(20 * 60_000L);
        App.context.getSharedPreferences(App.context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putBoolean("RemoveAd", true).commit();
        InterstitialAds.show(activity, () -> done[0]++, "save");
        assertEquals("no interstitial once ads are removed", 0, fresh.shows);
        assertEquals(2, done[0]);

        // commit() writes synchronously, so the next show already reads the flag as off.
        App.context.getSharedPreferences(App.context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putBoolean("RemoveAd", false).commit();
        InterstitialAds.show(activity, () -> done[0]++, "save");
        assertEquals("a 20-minute-old ad shows to an unpaid user", 1, fresh.shows);
        // The count stays 2 because this time an ad shows and the callback waits for it to close.
        assertEquals("the caller waits for the ad to close", 2, done[0]);
    }
}
