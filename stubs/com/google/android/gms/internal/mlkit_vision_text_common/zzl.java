// Stand-in for ML Kit text recognition's internal record of one recognised line
// (com.google.android.gms.internal.mlkit_vision_text_common.zzl); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** One line as the recogniser reports it. */
public final class zzl {
    /** The line's element records, converted one by one into the line's elements. */
    public final Object[] zza;
    /** The line's rotated box. */
    public final zzf zzb;
    /** The recognised text; null or empty when none. */
    public final String zze;
    /** The BCP 47 language tag; null or empty when undetermined. */
    public final String zzg;

    public zzl(Object[] elements, zzf box, String text, String language) {
        this.zza = elements;
        this.zzb = box;
        this.zze = text;
        this.zzg = language;
    }
}
