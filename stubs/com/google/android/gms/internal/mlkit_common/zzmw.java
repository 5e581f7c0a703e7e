// Stand-in for ML Kit common's internal log-event builder (com.google.android.gms.internal.mlkit_common.zzmw).
package com.google.android.gms.internal.mlkit_common;

public final class zzmw {
    public zzmm details;

    /** Sets the leak details of the event. */
    public zzmw zzh(zzmm details) {
        this.details = details;
        return this;
    }
}
