// Stand-in for ML Kit vision-common's internal input-image telemetry
// (com.google.android.gms.internal.mlkit_vision_common.zzmu): no telemetry is sent.
package com.google.android.gms.internal.mlkit_vision_common;

/** Reports how an input image was made; this build sends no telemetry, so nothing is kept. */
public final class zzmu {
    private zzmu() {
    }

    /**
     * Called once per image made from a file: logger, source kind, format, start time (elapsed
     * realtime), height, width, byte count and rotation. Nothing is recorded or sent.
     */
    public static void zza(zzms logger, int source, int format, long startMs, int height, int width, int byteCount, int rotation) {
    }
}
