// Stand-in for ML Kit common's internal leak-details builder (com.google.android.gms.internal.mlkit_common.zzmn).
package com.google.android.gms.internal.mlkit_common;

public final class zzmn {
    private zzmm reason;

    /** Sets the leak reason. */
    public zzmn zzb(zzmm reason) {
        this.reason = reason;
        return this;
    }

    /** The details built: the reason set. */
    public zzmm zzc() {
        return reason;
    }
}
