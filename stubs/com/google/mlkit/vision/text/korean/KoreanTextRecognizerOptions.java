// Stand-in for ML Kit's Korean text recognition options (com.google.mlkit.vision.text.korean).
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options for the Korean-script model. */
public class KoreanTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private KoreanTextRecognizerOptions() {}

    @Override
    public String getLanguageName() { return "korean"; }

    /** Builds the options. */
    public static class Builder {
        public KoreanTextRecognizerOptions build() { return new KoreanTextRecognizerOptions(); }
    }
}
