// Stand-in for ML Kit translate's internal helper zze (not served by a public repository):
// only the member the project calls.
package com.google.android.gms.internal.mlkit_translate;

public final class zze {
    private zze() {
    }

    /** The empty (Void) result a finished model task resolves with. */
    public static Void zzb() {
        return null;
    }
}
