/*
 * Tests the language picker from two entrances: the settings row and the first launch through
 * SplashActivity. Both tests read RecyclerView rows through row, which scrolls, measures and lays
 * out the list at a fixed size so that the view holder for a position exists. The second test
 * resets the application locales in finally, because the locales a pick sets are app-wide and
 * later tests would inherit them.
 */
package com.synedor.documentreader.wordoffice.languageActivity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.SplashActivity;
import com.synedor.documentreader.wordoffice.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings' language row opens the language picker: its list shows the language cards, and
 * tapping a card checks that row's radio button.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @Test
    public void settingsOpensPickerAndCardTapSelectsRow() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The row is clicked by its id, and the intent it starts is read from the shadow instead
        // of being launched.
        settings.findViewById(R.id.clLanguage).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());

        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.rvLanguage);
        // More than two items are required because rows 1 and 2 are read below.
        assertTrue(list.getAdapter().getItemCount() > 2);
        // Row 2's radio is unchecked before the tap, so the later check shows that the tap changed
        // it.
        assertFalse(((RadioButton) row(list, 2).findViewById(R.id.rbLanguage)).isChecked());
        // English in English reads once: its repeated sub-name is left out.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvSubLanguage).getVisibility());

        // The click goes to the card rather than the radio button, so it is the card's listener
        // that must check the row's radio.
        row(list, 2).findViewById(R.id.cvLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again after idling, because the adapter may have rebound or replaced
        // the earlier view holder.
        RadioButton third = row(list, 2).findViewById(R.id.rbLanguage);
        assertTrue(third.isChecked());
    }

    /** A language picked on the first start is remembered: the next launch goes straight home. */
    @Test
    public void pickedLanguageSendsTheNextLaunchHome() {
        try {
            SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // On the first launch, with no language stored yet, the splash screen goes to the
            // picker.
            Intent toPicker = shadowOf(first).getNextStartedActivity();
            assertEquals(LanguageActivity.class.getName(), toPicker.getComponent().getClassName());
            LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, toPicker).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            row(picker.findViewById(R.id.rvLanguage), 2).findViewById(R.id.cvLanguage).performClick();
            // After a row is picked and ivIcon is clicked, a new SplashActivity must start
            // MainActivity directly instead of the picker.
            picker.findViewById(R.id.ivIcon).performClick();

            SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clearing the application locales in finally keeps the picked language from carrying
            // into later tests, even when an assertion fails.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        }
    }

    /** The laid-out row of [position], scrolled to first. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout, so the explicit measure and layout on a 1080 by
        // 1920 pixel frame make the holder for that position exist before it is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, in which
        // case itemView throws and the test fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
