// Stand-in for ML Kit's TextRecognizer (com.google.mlkit.vision.text): a client of one script model.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

/** Recognises text in images; close releases the model. */
public interface TextRecognizer extends Closeable {
    Task<Text> process(InputImage image);

    @Override
    void close();
}
