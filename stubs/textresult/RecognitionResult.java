// Stand-in for ML Kit's text recognition result (com.google.mlkit.vision.text.Text) (not served by a public repository): only the members the project calls.
package textresult;

import com.google.android.gms.internal.mlkit_vision_text_common.zzvd;

/** The recognized text of one image, built from the recognizer's raw result. */
public class RecognitionResult {
    /** The whole recognized text (may be null when nothing was read). */
    public final Object value;

    public RecognitionResult(zzvd raw) {
        this.value = raw.zza();
    }
}
