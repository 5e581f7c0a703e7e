/*
 * Hands out a new Handler bound to the main looper on every call, so callers can post work to the
 * UI thread.
 */
package com.synedor.documentreader.wordoffice.ads.iap;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class IBillingServiceKt {
    @NotNull
    public static final Handler findUiHandler(){
        return new Handler(Looper.getMainLooper());
    }


}
