// Stand-in for ML Kit on-device translation (com.google.mlkit.nl.translate): no models, no network.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;

/** Translates between the two languages of its options. */
public interface Translator extends Closeable {
    Task<Void> downloadModelIfNeeded();

    Task<Void> downloadModelIfNeeded(DownloadConditions conditions);

    Task<String> translate(String text);

    @Override
    void close();
}
