// Stand-in for ML Kit's Chinese text recognition options (com.google.mlkit.vision.text.chinese).
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options for the Chinese-script model. */
public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {}

    @Override
    public String getLanguageName() { return "chinese"; }

    /** Builds the options. */
    public static class Builder {
        public ChineseTextRecognizerOptions build() { return new ChineseTextRecognizerOptions(); }
    }
}
