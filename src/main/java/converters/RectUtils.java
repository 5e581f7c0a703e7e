package converters;

import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_text_common.zzf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzl;
import com.google.android.gms.internal.mlkit_vision_text_common.zzu;

import java.util.Collections;

import ocr.OcrResultLine;

/**
 * Converts the recogniser's records into the app's text results; {@code kind} picks the
 * conversion. Kind 12 turns one element record (same shape as a line: text, rotated box,
 * language) into an {@link OcrResultLine} without sub-elements.
 */
public final class RectUtils implements zzu {
    public final int kind;

    public RectUtils(int kind) {
        this.kind = kind;
    }

    @Override
    public Object zza(Object input) {
        if (kind != 12) {
            throw new IllegalStateException("RectUtils: no conversion of kind " + kind);
        }
        zzl record = (zzl) input;
        zzf box = record.zzb;
        String text = record.zze == null ? "" : record.zze;
        String language = record.zzg == null || record.zzg.isEmpty() ? "und" : record.zzg;
        return new OcrResultLine(text, bounds(box), Collections.emptyList(), language, Collections.emptyList());
    }

    /**
     * The axis-aligned box around the rotated box: its four corners are turned by zze degrees
     * about the first corner. Example: (0,0) 10x4 at 90 degrees gives Rect(-4, 0, 0, 10).
     */
    static Rect bounds(zzf box) {
        double angle = Math.toRadians(box.zze);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double[] xs = {0, box.zzc, box.zzc, 0};
        double[] ys = {0, 0, box.zzd, box.zzd};
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double x = box.zza + xs[i] * cos - ys[i] * sin;
            double y = box.zzb + xs[i] * sin + ys[i] * cos;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        return new Rect((int) Math.round(minX), (int) Math.round(minY), (int) Math.round(maxX), (int) Math.round(maxY));
    }
}
