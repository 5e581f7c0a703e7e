// Stand-in for the SDK-extension helper the app calls under Play services' common API package
// (com.google.android.gms.common.api.SdkExtensionLevel): the platform's R extension level.
package com.google.android.gms.common.api;

import android.os.Build;
import android.os.ext.SdkExtensions;

/** The device's SDK extension level for Android 11 (R); the photo picker needs level 2. */
public final class SdkExtensionLevel {
    private SdkExtensionLevel() {
    }

    /** The R extension version, or 0 before Android 11, where extensions do not exist. */
    public static int current() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0;
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
