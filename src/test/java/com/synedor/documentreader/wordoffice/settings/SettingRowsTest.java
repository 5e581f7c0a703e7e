package com.synedor.documentreader.wordoffice.settings;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen on a phone: each row shows its label and is a full-size tap target;
 * Language names the language in use ("System default" while none is picked) and opens the
 * picker, Feedback writes a mail, Invite friends shares the store link, Back closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingRowsTest {

    @Test
    public void rowsShowLabelsAndOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = settings.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(settings);

        assertNotNull(Taps.shown(root, "System default"));
        Taps.tap(root, "Language");
        assertEquals(LanguageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Taps.tap(root, "Feedback");
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

        Taps.tap(root, "Invite friends");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));

        // The privacy row (SettingsPrivacyTest follows its tap) shows its words at a tappable size.
        Taps.target(root, "Privacy policy");
        // The save folder row shows where converted files go.
        assertNotNull(Taps.shown(root, "Save path"));
        assertTrue(settings.binding.tvSavePathLocation.getText().toString().endsWith(SettingActivity.SAVE_FOLDER));
        Taps.tap(root, "Back");
        assertTrue(settings.isFinishing());
    }

    /** On a phone with no mail app, Feedback says it could not go on and the screen stays. */
    @Test
    public void feedbackWithNoMailAppSaysSoAndStays() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Taps.tap(settings.getWindow().getDecorView(), "Feedback");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
