// Stand-in for ML Kit common's internal leak-reason value (com.google.android.gms.internal.mlkit_common.zzmm).
package com.google.android.gms.internal.mlkit_common;

public final class zzmm {
    public final int code;

    private zzmm(int code) {
        this.code = code;
    }

    /** The reason of code {@code code}. */
    public static zzmm zzb(int code) {
        return new zzmm(code);
    }
}
