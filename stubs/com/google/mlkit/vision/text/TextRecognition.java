// Stand-in for ML Kit's TextRecognition (com.google.mlkit.vision.text): no on-device OCR model, so it
// reads no text: every image answers a result with no blocks.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

/**
 * Makes text recognisers. No recognition model can be had on this host (no package reads text
 * from an image in pure Java on every machine), so a recogniser reads no text: each process call
 * succeeds with an empty result (no blocks) and callers go on with what they do for a page
 * without text.
 */
public final class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            private boolean closed;

            @Override
            public com.google.android.gms.tasks.Task<Text> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("Text recognizer is closed"));
                return Tasks.forResult(new Text("", Collections.emptyList()));
            }

            @Override
            public void close() { closed = true; }
        };
    }
}
