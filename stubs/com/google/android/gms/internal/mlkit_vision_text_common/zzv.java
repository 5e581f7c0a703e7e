// Stand-in for ML Kit text recognition's internal frame defaults record
// (com.google.android.gms.internal.mlkit_vision_text_common.zzv); ML Kit's text library is not
// served from Maven Central.
package com.google.android.gms.internal.mlkit_vision_text_common;

/** The default settings of a frame handed to the recogniser; only its identity is used here. */
public final class zzv {
}
