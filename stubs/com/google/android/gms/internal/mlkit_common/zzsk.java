// Stand-in for ML Kit common's internal log-event wrapper (com.google.android.gms.internal.mlkit_common.zzsk).
package com.google.android.gms.internal.mlkit_common;

public final class zzsk {
    public final zzmw event;

    private zzsk(zzmw event) {
        this.event = event;
    }

    /** Wraps {@code event} for the logger. */
    public static zzsk zzf(zzmw event) {
        return new zzsk(event);
    }
}
