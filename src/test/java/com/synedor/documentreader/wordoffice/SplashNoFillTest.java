package com.synedor.documentreader.wordoffice;

import android.content.Intent;
import android.os.Looper;

import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With no ad to show, the splash's entry ad reports no fill and the splash goes on at once, not after its 30 s timeout. */
@RunWith(RobolectricTestRunner.class)
public class SplashNoFillTest {

    @Test
    public void noFillMovesOnWithoutWaitingForTheTimeout() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        SplashActivity splash = controller.get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("splash did not move on", next != null);
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Left before the remote config answers and opened again, the splash still goes on. */
    @Test
    public void leftBeforeTheConfigAnswersMovesOnWhenBack() {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue("splash did not move on", next != null);
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
    }
}
