package app.ocr.frame;

import com.google.android.gms.internal.mlkit_vision_text_common.zzv;

/** The frame settings the text recogniser starts from. */
public final class FrameDefaults {
    /** The one shared default settings record. */
    public static final zzv DEFAULT = new zzv();

    private FrameDefaults() {
    }
}
