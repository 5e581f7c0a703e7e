// Stand-in for ML Kit's Japanese text recognition options (com.google.mlkit.vision.text.japanese).
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options for the Japanese-script model. */
public class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private JapaneseTextRecognizerOptions() {}

    @Override
    public String getLanguageName() { return "japanese"; }

    /** Builds the options. */
    public static class Builder {
        public JapaneseTextRecognizerOptions build() { return new JapaneseTextRecognizerOptions(); }
    }
}
