// Stands in for ML Kit translate's internal error-reason enum (com.google.android.gms.internal.mlkit_translate.zzsc):
// only the reasons the app's copy of the model-metadata reader logs.
package com.google.android.gms.internal.mlkit_translate;

/** Why reading the translate models' metadata failed, as ML Kit logs it. */
public enum zzsc {
    /** The bundled metadata file could not be read. */
    METADATA_FILE_UNAVAILABLE,
    /** The metadata is not valid JSON. */
    METADATA_JSON_INVALID,
    /** The model's entry has no usable HASH. */
    METADATA_HASH_NOT_FOUND,
    /** The metadata has no entry for the model. */
    METADATA_ENTRY_NOT_FOUND
}
