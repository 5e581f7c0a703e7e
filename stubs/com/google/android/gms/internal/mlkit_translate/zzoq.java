// Stands in for ML Kit translate's internal event-type enum (com.google.android.gms.internal.mlkit_translate.zzoq):
// only the event the app's copy of the model-metadata reader logs under.
package com.google.android.gms.internal.mlkit_translate;

/** The ML Kit operation a logged event belongs to. */
public enum zzoq {
    /** Downloading an on-device translation model. */
    ON_DEVICE_TRANSLATOR_DOWNLOAD
}
