// Stand-in for Google User Messaging Platform consent (com.google.android.ump): no network.
package com.google.android.ump;

import android.app.Activity;

/** A consent form; the stand-in never loads one. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    /** Told when the form is closed, with the error if it failed. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
