// Stand-in for ML Kit text recognition's internal rotated box of a recognised element
// (com.google.android.gms.internal.mlkit_vision_text_common.zzf); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** A box as the recogniser reports it: its first corner, its size and its rotation. */
public final class zzf {
    /** Left of the box's first corner, in pixels. */
    public final int zza;
    /** Top of the box's first corner, in pixels. */
    public final int zzb;
    /** Width along the box's rotated x axis. */
    public final int zzc;
    /** Height along the box's rotated y axis. */
    public final int zzd;
    /** Rotation in degrees, clockwise. */
    public final float zze;

    public zzf(int left, int top, int width, int height, float angle) {
        this.zza = left;
        this.zzb = top;
        this.zzc = width;
        this.zzd = height;
        this.zze = angle;
    }
}
