// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text): the options a client is made with.
package com.google.mlkit.vision.text;

/** Which script model a text recogniser uses. */
public interface TextRecognizerOptionsInterface {
    /** The model's name, e.g. "latin" or "korean". */
    String getLanguageName();
}
