// Stand-in for ML Kit's Devanagari text recognition options (com.google.mlkit.vision.text.devanagari).
package com.google.mlkit.vision.text.devanagari;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options for the Devanagari-script model. */
public class DevanagariTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private DevanagariTextRecognizerOptions() {}

    @Override
    public String getLanguageName() { return "devanagari"; }

    /** Builds the options. */
    public static class Builder {
        public DevanagariTextRecognizerOptions build() { return new DevanagariTextRecognizerOptions(); }
    }
}
