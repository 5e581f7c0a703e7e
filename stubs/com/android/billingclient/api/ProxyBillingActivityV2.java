// Stand-in for Google Play Billing (com.android.billingclient.api): no Play Store, always unpaid.
package com.android.billingclient.api;

import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.activity.ComponentActivity;

/**
 * The screen Play Billing opens for external offers and subscription management. Without the
 * Play Store there is nothing to show: it closes at once.
 */
public class ProxyBillingActivityV2 extends ComponentActivity {
    /** Receives the external offer result. */
    public ResultReceiver h;
    /** Receives the subscription management result. */
    public ResultReceiver l;
    /** Receives the billing program information dialog result. */
    public ResultReceiver k_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
