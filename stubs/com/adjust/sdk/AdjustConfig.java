// Stand-in for the Adjust attribution SDK (com.adjust.sdk): no network, nothing is sent.
package com.adjust.sdk;

import android.content.Context;

/** Settings the SDK is started with. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String AD_REVENUE_ADMOB = "admob_sdk";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
