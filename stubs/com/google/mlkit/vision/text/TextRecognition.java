// Stand-in for ML Kit's TextRecognition (com.google.mlkit.vision.text): no on-device OCR model.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

/**
 * Makes text recognisers. The recognition models are not on the device, so every process call
 * fails with an IllegalStateException naming the model, and callers take their error path.
 */
public final class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        final String model = options.getLanguageName();
        return new TextRecognizer() {
            private boolean closed;

            @Override
            public com.google.android.gms.tasks.Task<Text> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("Text recognizer is closed"));
                return Tasks.forException(new IllegalStateException("Text recognition model '" + model + "' is not available"));
            }

            @Override
            public void close() { closed = true; }
        };
    }
}
