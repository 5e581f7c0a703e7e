// Stand-in for ML Kit common's internal event-type enum (com.google.android.gms.internal.mlkit_common.zzmv):
// only the type the close guard reports.
package com.google.android.gms.internal.mlkit_common;

public enum zzmv {
    HANDLE_LEAKED
}
