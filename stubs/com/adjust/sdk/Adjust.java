// Stand-in for the Adjust attribution SDK (com.adjust.sdk): no network, nothing is sent.
package com.adjust.sdk;

/**
 * SDK entry. Nothing leaves the device: ad revenue reports are dropped, and no attribution ever
 * arrives, so {@link #getAttribution()} answers null (callers fall back to "").
 */
public final class Adjust {
    private static AdjustConfig config;

    private Adjust() {
    }

    /** Starts the SDK with its settings. */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** Reports an ad impression's revenue; dropped, as there is no server. */
    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }

    /** The install's attribution; null until the server answers, which it never does here. */
    public static AdjustAttribution getAttribution() {
        return null;
    }
}
