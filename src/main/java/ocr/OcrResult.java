package ocr;

import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;

/** The text recognised in one image, wrapping the recogniser's own result record. */
public final class OcrResult {
    /** The recogniser's result record. */
    public final zzvb record;

    public OcrResult(zzvb record) {
        this.record = record;
    }
}
