// Stand-in for ML Kit common's internal usage logger (com.google.android.gms.internal.mlkit_common.zzsh):
// nothing is measured or sent.
package com.google.android.gms.internal.mlkit_common;

public final class zzsh {
    /** Drops the event: no ML Kit usage is reported. */
    public void zzd(zzsk event, zzmv type) {
    }
}
