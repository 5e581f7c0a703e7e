// Stands in for ML Kit translate's internal language table, under the name the app imports.
package translation;

import com.google.android.gms.internal.mlkit_translate.zzt;

import java.util.Locale;

/** The language codes on-device translation knows, and the model names they are stored under. */
public final class LanguageCodes {
    private LanguageCodes() {
    }

    /** Every language with a translation model (English is the pivot and needs none). */
    public static final zzt supportedLanguages = new zzt("af", "ar", "be", "bg", "bn", "ca", "cs",
            "cy", "da", "de", "el", "en", "eo", "es", "et", "fa", "fi", "fr", "ga", "gl", "gu",
            "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn", "ko", "lt", "lv",
            "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq", "sv",
            "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh");

    /** The model name of {@code language}: its code upper-cased, e.g. "de" becomes "DE". */
    public static String toModelName(String language) {
        return language.toUpperCase(Locale.ROOT);
    }
}
