/*
 * Builds the settings screen through Robolectric, clicks the privacy row by its view id and checks
 * the action and URI scheme of the intent the activity started.
 */
package com.synedor.documentreader.wordoffice.settings;

import android.content.Intent;

import com.synedor.documentreader.wordoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings' privacy row opens the maker's page, where its privacy policy is, in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyTest {

    @Test
    public void privacyRowOpensThePolicyPage() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the row is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.llPrivacy).performClick();
        // getNextStartedActivity returns the earliest intent the activity started; only its action
        // and its scheme are checked, not the full address.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https", opened.getData().getScheme());
    }
}
