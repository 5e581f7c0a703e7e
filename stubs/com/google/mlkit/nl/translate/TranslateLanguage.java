// Stand-in for ML Kit on-device translation (com.google.mlkit.nl.translate): no models, no network.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The languages on-device translation supports, as BCP-47 tags. */
public final class TranslateLanguage {
    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
            "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
            "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
            "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

    private TranslateLanguage() {
    }

    public static List<String> getAllLanguages() {
        return ALL;
    }

    /** The supported tag equal to the given one, or null (e.g. "pt" gives "pt", "pt-BR" null). */
    public static String fromLanguageTag(String languageTag) {
        return ALL.contains(languageTag) ? languageTag : null;
    }
}
