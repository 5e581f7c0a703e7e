/*
 * Stores the night-mode and language choices in a private SharedPreferences file through the
 * nested singleton. It turns those choices into AppCompat night modes and into Configuration
 * objects that carry the chosen locale. init must run once before any other call, because every
 * getter reaches the store through getPrefs, which returns the instance created there. Language is
 * saved as its enum ordinal and night mode as a raw int. A stored night mode of -1 makes readers
 * fall back to the device setting.
 */
package com.synedor.documentreader.wordoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class SettingsUtils {
    private SettingsUtils() {

    }

    /**
     * Builds a Context whose resources resolve against the saved language, whatever locale the
     * passed context currently uses.
     */
    public static Context createConfigurationLocaleContext(@NonNull Context context) {
        return context.createConfigurationContext(updateConfigurationLocale(context));
    }

    /**
     * Copies the current configuration instead of changing the one the resources hold, then sets
     * the locale on the copy. On API 26 and above it also sets a one-entry LocaleList and makes
     * that list the process-wide default, which every later LocaleList default lookup in the app
     * will see.
     */
    @NonNull
    private static Configuration getConfigurationLocale(@NonNull Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocaleList list = new LocaleList(locale);
            LocaleList.setDefault(list);
            configuration = new Configuration(configuration);
            configuration.setLocale(locale);
            configuration.setLocales(list);
        } else {
            configuration = new Configuration(configuration);
            configuration.setLocale(locale);
        }
        return configuration;
    }

    public static int getNightMode() {
        return getPrefs().getNightMode();
    }

    public static SettingPreferences getPrefs() {
        return SettingPreferences.getInstance();
    }

    public static Language getSelectedLanguage() {
        return getPrefs().getSelectedLanguage();
    }

    /**
     * Reads the device configuration, not the app's. It masks uiMode with 48 and returns 2 when
     * the result is 32, otherwise 1; isNightMode and setNightMode use these as the concrete values
     * that a stored -1 resolves to.
     */
    public static int getSystemNightMode() {
        return ((Resources.getSystem().getConfiguration().uiMode & 48) == 32) ? 2 : 1;
    }

    public static void init(Context context) {
        SettingPreferences.init(context);
    }

    public static boolean isNightMode() {
        int nightMode = getNightMode();
        // A stored -1 means "follow the device", so it is resolved to the device value before the
        // comparison with 2.
        if (nightMode == -1) {
            nightMode = getSystemNightMode();
        }
        return nightMode == 2;
    }

    /**
     * Passes the stored mode unchanged, so a stored -1 goes straight to AppCompatDelegate instead
     * of being resolved as setNightMode does.
     */
    public static void restoreNightMode() {
        AppCompatDelegate.setDefaultNightMode(getNightMode());
    }

    /**
     * The new language is saved before the comparison, so the preference is written even when
     * nothing changes. It returns true only when the locale differs from the one saved before;
     * only then are the application context's resources updated in place. For example, choosing
     * the language that is already saved returns false and leaves the resources untouched.
     */
    public static boolean setLocale(@NonNull Context context, @NonNull Language language) {
        Locale locale = getSelectedLanguage().getLocale();
        getPrefs().setSelectedLanguage(language);
        if (locale.equals(language.getLocale())) {
            return false;
        } else {
            Resources resources = context.getApplicationContext().getResources();
            Configuration configuration = getConfigurationLocale(context.getApplicationContext(), language.getLocale());
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return true;
        }
    }

    /**
     * Saves the raw mode, including -1, but resolves -1 to the device value before comparing it
     * with AppCompat's current default. It returns true only when that default was actually
     * changed.
     */
    public static boolean setNightMode(int mode) {
        getPrefs().setNightMode(mode);
        if (mode == -1) {
            mode = getSystemNightMode();
        }
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    public static Configuration updateConfigurationLocale(@NonNull Context context) {
        return getConfigurationLocale(context, getSelectedLanguage().getLocale());
    }

    /**
     * Lazily created holder of the SharedPreferences file. instance stays null until init runs,
     * and a second init keeps the store opened with the first context.
     */
    public static class SettingPreferences {
        private static final int DEFAULT_MODE_NIGHT = AppCompatDelegate.MODE_NIGHT_NO;
        /**
         * The default is stored as an ordinal, so reordering the Language constants changes which
         * language already-saved values map to.
         */
        private static final int DEFAULT_SELECTED_LANGUAGE = Language.DEFAULT.ordinal();
        private static final String KEY_MODE_NIGHT = "k_mode_night";
        private static final String KEY_PRIMARY_COLOR_DARK = "k_primary_color_dark";
        private static final String KEY_PRIMARY_COLOR_LIGHT = "k_primary_color_light";
        private static final String KEY_SELECTED_LANGUAGE = "k_select_language";
        private static final String PREF_NAME = "com.synedor.documentreader.wordoffice.SettingPreference";
        static SettingPreferences instance;
        private final SharedPreferences preferences;

        private SettingPreferences(@NonNull Context context) {
            this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        private SharedPreferences.Editor editor() {
            return this.preferences.edit();
        }

        public static SettingPreferences getInstance() {
            return instance;
        }

        public static void init(Context context) {
            if (instance == null) {
                instance = new SettingPreferences(context);
            }
        }

        public int getNightMode() {
            return this.preferences.getInt(KEY_MODE_NIGHT, DEFAULT_MODE_NIGHT);
        }

        public Language getSelectedLanguage() {
            return Language.get(this.preferences.getInt(KEY_SELECTED_LANGUAGE, DEFAULT_SELECTED_LANGUAGE));
        }

        /**
         * apply writes to disk in the background, but getNightMode sees the new value at once from
         * the in-memory SharedPreferences.
         */
        public void setNightMode(int mode) {
            editor().putInt(KEY_MODE_NIGHT, mode).apply();
        }

        public void setSelectedLanguage(@NonNull Language lang) {
            editor().putInt(KEY_SELECTED_LANGUAGE, lang.ordinal()).apply();
        }
    }
}
