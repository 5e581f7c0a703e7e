// Stand-in for ML Kit translate's internal telemetry logger factory
// (com.google.android.gms.internal.mlkit_translate.zzvl): no telemetry is sent.
package com.google.android.gms.internal.mlkit_translate;

/** The event logger of one ML Kit library, named by the library; it records nothing. */
public final class zzvl {

    /** The library the logger reports for ("translate"). */
    public final String libraryName;

    private zzvl(String libraryName) {
        this.libraryName = libraryName;
    }

    /** The logger for {@code libraryName}. */
    public static zzvl zzb(String libraryName) {
        return new zzvl(libraryName);
    }
}
