/*
 * Stores "dark" as the "theme" preference in "ezt_settings", reads it back through
 * AppUtils.getThemePreference, applies it, and checks AppCompat's process-wide default night mode.
 */
package app.util5;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The theme chosen in settings is the night mode the app starts with (as App.onCreate applies it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemePreferenceTest {

    @Test
    public void darkThemeChoiceTurnsNightModeOn() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the read on the next line sees the value.
        app.getSharedPreferences("ezt_settings", Context.MODE_PRIVATE).edit().putString("theme", "dark").commit();

        AppUtils.applyDefaultNightMode(AppUtils.getThemePreference(app));

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
