// Stand-in for ML Kit on-device translation (com.google.mlkit.nl.translate): no models, no network.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Makes translators. No translation model is on the device and none can be downloaded, so the
 * download and every translation fail; callers report that the model is not installed.
 */
public final class Translation {
    private Translation() {
    }

    public static Translator getClient(final TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded() {
                return downloadModelIfNeeded(new DownloadConditions.Builder().build());
            }

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                return Tasks.forException(new IllegalStateException("Translation model "
                        + options.getSourceLanguage() + "-" + options.getTargetLanguage() + " cannot be downloaded"));
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.forException(new IllegalStateException("Translation model is not downloaded"));
            }

            @Override
            public void close() {
            }
        };
    }
}
