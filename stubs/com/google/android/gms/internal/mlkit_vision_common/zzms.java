// Stand-in for ML Kit vision-common's internal telemetry logger factory
// (com.google.android.gms.internal.mlkit_vision_common.zzms): no telemetry is sent.
package com.google.android.gms.internal.mlkit_vision_common;

/** The event logger of one ML Kit library, named by the library; it records nothing. */
public final class zzms {

    /** The library the logger reports for ("vision-common"). */
    public final String libraryName;

    private zzms(String libraryName) {
        this.libraryName = libraryName;
    }

    /** The logger for [libraryName]. */
    public static zzms zzb(String libraryName) {
        return new zzms(libraryName);
    }
}
