package com.pelnobex.pdf.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ebook reader's settings store, one per process: {@link #init} (from Ebook.init, at app
 * start) opens its preferences with the application context.
 */
public final class Prefs {
    private static final Prefs INSTANCE = new Prefs();

    private SharedPreferences preferences;

    private Prefs() {
    }

    public static Prefs get() {
        return INSTANCE;
    }

    /** Opens the reader's preferences; later calls keep the first ones. */
    public synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("ebook_prefs", Context.MODE_PRIVATE);
        }
    }
}
