/*
 * Opens PremiumV3Activity with the "drawer_premium" placement extra, idles the main looper and
 * inspects its view binding. It checks that the start button is shown and has a listener, that
 * yearly is the selected plan with its radio image checked and monthly's unchecked, and that
 * premium is unset both through PremiumAccess and in the stored Premium preference.
 */
package com.synedor.documentreader.wordoffice.iap;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.databinding.ActivityPremiumV3Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.premium.PremiumAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's upgrade entry opens the subscription screen: it offers the preselected yearly plan
 * with its start button, and with billing answering unpaid the app stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumV3OfferTest {

    @Test
    public void showsOfferAndStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PremiumV3Activity.class).putExtra("placement", "drawer_premium");

        PremiumV3Activity activity = Robolectric.buildActivity(PremiumV3Activity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ActivityPremiumV3Binding b = activity.getBinding();
        // isFinishing must be false: the screen stays open after starting with this placement.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, b.btnStart.getVisibility());
        assertTrue(b.btnStart.hasOnClickListeners());
        assertEquals("yearly", activity.getSelectedPlan());
        // The check and uncheck images are told apart by their drawable resource ids, so the
        // selection is read from what each radio view actually shows.
        assertEquals(R.drawable.ic_premium_check,
                Shadows.shadowOf(b.rdButtonYearly.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_premium_uncheck,
                Shadows.shadowOf(b.rdButtonMonthly.getDrawable()).getCreatedFromResId());

        assertFalse(PremiumAccess.INSTANCE.isPremium(activity));
        // Premium is read with a default of 0 from the preferences named after app_name, the same
        // store other tests write 1 into to mark a paid user.
        assertEquals(0, app.getSharedPreferences(app.getString(R.string.app_name), 0).getInt("Premium", 0));
    }
}
