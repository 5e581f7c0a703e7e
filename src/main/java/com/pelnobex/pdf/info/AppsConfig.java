package com.pelnobex.pdf.info;

import android.content.Context;
import android.os.Build;

/**
 * What the e-book reader can do on this device, worked out once at start ({@link #init}).
 */
public final class AppsConfig {
    /** True on emulators and test devices (the Firebase Test Lab build fingerprints). */
    public static boolean IS_TEST_DEVICE;
    /**
     * True when the reader can open books here: it needs a writable files folder for its caches
     * and settings.
     */
    public static boolean isAvailable;

    private AppsConfig() {
    }

    public static void init(Context context) {
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        IS_TEST_DEVICE = fingerprint.startsWith("generic") || fingerprint.contains("test-keys")
                || "google_sdk".equals(Build.PRODUCT) || "sdk_gphone".equals(Build.PRODUCT);
        isAvailable = context.getFilesDir() != null && context.getFilesDir().canWrite();
    }
}
