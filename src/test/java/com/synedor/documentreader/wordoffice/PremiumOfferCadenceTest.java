/*
 * Opens MainActivity with chosen values in shared preferences and reads which premium screen it
 * started. offerAt writes the launch count to pref_app and the premium flag to the preferences
 * named after the app, then calls homeOffer. homeOffer opens home, drains the main looper and
 * walks every started intent, keeping the placement extra of the last one aimed at
 * PremiumV3Activity. storedCount reads the count back, or -1 when none is stored, so tests can see
 * whether opening home moved it.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home offers the premium screen to unpaid users on every 6th launch up to 18, then every 15th; never to premium users. */
@RunWith(RobolectricTestRunner.class)
public class PremiumOfferCadenceTest {

    /** Opens home with the stored launch count; returns the premium placement it opened, or null. */
    private static String offerAt(int count, int premium) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the home created just after reads these values.
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putInt("count", count).commit();
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("Premium", premium).commit();
        return homeOffer();
    }

    /** Opens home; returns the premium placement it opened, or null. */
    private static String homeOffer() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String placement = null;
        // Each call pops one started intent, so the loop empties the queue and stops on null;
        // intents without an explicit component are passed over.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && PremiumV3Activity.class.getName().equals(next.getComponent().getClassName())) {
                placement = next.getStringExtra("placement");
            }
        }
        return placement;
    }

    private static int storedCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", Context.MODE_PRIVATE).getInt("count", -1);
    }

    @Test
    public void launchesFromTheLauncherAreCounted() {
        ShadowEnvironment.addExternalDir("emulated");
        // Five splash launches leave home with no offer, and the sixth brings openingfile, so each
        // launch adds one to the stored count.
        for (int i = 0; i < 5; i++) Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(null, homeOffer());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("the sixth launch offers", "openingfile", homeOffer());
    }

    @Test
    public void offerFollowsLaunchCountAndSkipsPremiumUsers() {
        ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, as on a phone
        assertEquals("openingfile", offerAt(6, 0));
        // Home opened at count 6 stores 7, so the next opening does not see 6 again.
        assertEquals("the same count does not offer twice", 7, storedCount());
        assertEquals(null, offerAt(7, 0));
        // 24 is past 18 and not a multiple of 15, while 30 is, so only 30 offers.
        assertEquals("past 18 only multiples of 15 offer", null, offerAt(24, 0));
        assertEquals("openingfile", offerAt(30, 0));
        assertEquals("premium users get no offer", null, offerAt(30, 1));
        // With premium set, home leaves the count at 30 instead of raising it.
        assertEquals(30, storedCount());
    }
}
