// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid): no on-device model.
package com.google.mlkit.nl.languageid;

/** A language candidate: its BCP-47 tag ("und" when undetermined) and confidence 0..1. */
public final class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    public IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }
}
