// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid): no on-device model.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/**
 * Makes identifiers. The identification model is not on the device, so every text comes back
 * undetermined ("und", confidence 1), and callers fall back to asking the user.
 */
public final class LanguageIdentification {
    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return getClient(new LanguageIdentificationOptions.Builder().build());
    }

    public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
        return new LanguageIdentifier() {
            @Override
            public Task<String> identifyLanguage(String text) {
                return Tasks.forResult(UNDETERMINED_LANGUAGE_TAG);
            }

            @Override
            public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
                return Tasks.forResult(Collections.singletonList(
                        new IdentifiedLanguage(UNDETERMINED_LANGUAGE_TAG, 1f)));
            }

            @Override
            public void close() {
            }
        };
    }
}
