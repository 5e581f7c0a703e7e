// Stands in for ML Kit translate's internal event logger (the app's copy of the model-metadata
// reader, shared.TaggedHolder, logs its failures through it). ML Kit sends these events to Google;
// here they are dropped, as no analytics leave the app.
package shared;

import com.google.android.gms.internal.mlkit_translate.zzoq;
import com.google.android.gms.internal.mlkit_translate.zzsc;

/** Logs ML Kit translate events. */
public final class TranslateLogger {

    /** Logs that {@code operation} failed for {@code reason}; nothing is sent. */
    public void logEvent(zzsc reason, zzoq operation) {
    }
}
