// Stand-in for the AdMob Mintegral adapter (com.google.ads.mediation.mintegral): no ads are served.
package com.google.ads.mediation.mintegral;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

/** The adapter; its SDK wrapper {@link #c} cannot start the (absent) Mintegral SDK. */
public class MintegralMediationAdapter {
    public static final String TAG = "MintegralMediationAdapter";
    /** The wrapper the adapter starts the Mintegral SDK through. */
    public static final SdkWrapper c = new SdkWrapper();

    /** Starts the SDK and keeps its child-directed (COPPA) setting. */
    public static final class SdkWrapper {
        private Boolean coppa;

        /** The SDK is not present: initialization fails, reported on the main thread. */
        public void init(Map<String, String> appKeys, Context context, final SDKInitStatusListener listener) {
            if (listener == null) return;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitFail("Mintegral SDK is not available"));
        }

        public void setCoppaStatus(Context context, boolean childDirected) {
            coppa = childDirected;
        }
    }
}
