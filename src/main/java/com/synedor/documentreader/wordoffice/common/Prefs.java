package com.synedor.documentreader.wordoffice.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.synedor.documentreader.wordoffice.R;

/**
 * The purchase flags, kept in the preferences named by the app_name string, where the ads, the
 * scanner and the premium screens read them: the int "Premium" (1 once a subscription is bought)
 * and the boolean "RemoveAd".
 */
public final class Prefs {
    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** 1 for a premium user, 0 otherwise. */
    public int getPremium() {
        return preferences.getInt("Premium", 0);
    }

    public void setPremium(int premium) {
        preferences.edit().putInt("Premium", premium).apply();
    }

    /** True once the user bought ad removal. */
    public boolean isRemoveAd() {
        return preferences.getBoolean("RemoveAd", false);
    }
}
