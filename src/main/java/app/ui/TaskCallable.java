/*
 * Packs one of two background jobs into a Callable chosen by kind. Kind 0 translates a string
 * through a TranslateJni instance, and any other kind runs text recognition on an InputImage
 * inside a named trace. The constructor's second argument becomes first and its third becomes
 * second, and call casts them to the types each kind expects.
 */
package app.ui;

import com.google.android.gms.internal.mlkit_vision_common.zzlx;
import com.google.mlkit.nl.translate.internal.TranslateJni;

import app.detection.BaseDetector;
import app.ocr.OcrResult;
import app.ocr.frame.TextRecognizer;
import app.vision.InputImage;
import errors.MlKitException;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final int kind;
    public final Object second;
    public final Object first;

    public TaskCallable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object call() throws MlKitException {
        int i = this.kind;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                TranslateJni translateJni = (TranslateJni) obj2;
                String str = (String) obj;
                // When the fields g and h are equal, the text is returned as is and no native call
                // is made.
                if (translateJni.g.equals(translateJni.h)) {
                    return str;
                }
                try {
                    // The text goes to native code as UTF-8 bytes, and the returned bytes are
                    // decoded as UTF-8. A TranslateException becomes an MlKitException with code
                    // 2.
                    return new String(translateJni.nativeTranslate(translateJni.i, str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                } catch (TranslateException e) {
                    throw new MlKitException("Error translating", 2, e);
                }
            default:
                BaseDetector detector = (TextRecognizer) obj2;
                InputImage inputImage = (InputImage) obj;
                zzlx trace = zzlx.zze("detectorTaskWithResource#run");
                trace.zzb();
                OcrResult result;
                try {
                    result = detector.client.detect(inputImage);
                } catch (Throwable th) {
                    try {
                        // The trace is closed on both paths. If closing fails after a detect
                        // failure, the close error is attached to the detect error as suppressed
                        // (the method is found by reflection), and the detect error is rethrown.
                        trace.close();
                    } catch (Throwable th2) {
                        try {
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, th2);
                        } catch (Exception unused) {
                        }
                    }
                    throw th;
                }
                trace.close();
                return result;
        }
    }
}
