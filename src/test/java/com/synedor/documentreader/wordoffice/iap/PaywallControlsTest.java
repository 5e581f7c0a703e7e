/*
 * Opens PremiumV3Activity and PremiumV2Activity on a 411 by 891 dp phone, idles the main looper
 * and drives them through Taps using the words shown on screen. The plan test goes through the
 * plan rows, the trial switch and Continue, reading the selected plan back through the activity's
 * getters and drawables. The trial test checks that the offer's "View all plans" link starts the
 * plan screen with the from_v2 extra set.
 */
package com.synedor.documentreader.wordoffice.iap;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.premium.PremiumAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Both paywalls on a phone, tapped by their words: the plan rows pick the plan, the trial row
 * turns the trial plans on, Continue leaves the app unpaid (billing answers unpaid); the trial
 * offer's "View all plans" opens the plan screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaywallControlsTest {

    @Test
    public void planScreenRowsPickPlanAndTrial() {
        Application app = RuntimeEnvironment.getApplication();
        PremiumV3Activity activity = Robolectric.buildActivity(PremiumV3Activity.class,
                new Intent(app, PremiumV3Activity.class)).setup().get();
        // Idling lets the work the activity posted at start run before its views are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertTrue(Taps.shown(root, "Unlock Premium") != null);
        assertNull(activity.getBinding().yearlyPrice.getHint());   // offline, no price and no hint

        Taps.tap(root, "Monthly");
        assertEquals("monthly", activity.getSelectedPlan());
        // getCreatedFromResId tells which drawable resource the radio image was made from, so a
        // check image on Monthly shows the selection reached the view.
        assertEquals(R.drawable.ic_premium_check,
                Shadows.shadowOf(activity.getBinding().rdButtonMonthly.getDrawable()).getCreatedFromResId());

        // With the trial on, the selected plan moves from "monthly" to the monthly trial plan, so
        // the plan choice and the trial are combined into one value.
        Taps.tap(root, "Enable free trial");
        assertTrue(activity.getBinding().switchFreeTrial.isChecked());
        assertEquals(activity.getMonthlyTrialPlan(), activity.getSelectedPlan());

        // Switching to Yearly keeps the trial on, which yields the yearly trial plan.
        Taps.tap(root, "Yearly");
        assertEquals(activity.getYearlyTrialPlan(), activity.getSelectedPlan());
        Taps.tap(root, "Continue");
        Taps.target(root, "Subscription terms");
        // Continue was tapped, but billing answers unpaid, so PremiumAccess still reports no
        // premium.
        assertFalse(PremiumAccess.INSTANCE.isPremium(activity));
    }

    @Test
    public void trialOfferOpensAllPlans() {
        Application app = RuntimeEnvironment.getApplication();
        PremiumV2Activity activity = Robolectric.buildActivity(PremiumV2Activity.class,
                new Intent(app, PremiumV2Activity.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Taps.target(root, "Start free trial");
        // textPrice has no hint, because no price arrived in the test.
        assertNull(activity.binding.textPrice.getHint());

        Taps.tap(root, "View all plans");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumV3Activity.class.getName(), next.getComponent().getClassName());
        // from_v2 marks the plan screen as opened from the trial offer, and the false default
        // makes a missing extra fail.
        assertTrue(next.getBooleanExtra("from_v2", false));
    }
}
