// Stand-in for ML Kit's Latin text recognition options (com.google.mlkit.vision.text.latin).
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Options for the Latin-script model. */
public class TextRecognizerOptions implements TextRecognizerOptionsInterface {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    @Override
    public String getLanguageName() { return "latin"; }
}
