// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid): no on-device model.
package com.google.mlkit.nl.languageid;

/** Options of an identifier: the lowest confidence a candidate needs to be reported. */
public final class LanguageIdentificationOptions {
    private final float confidenceThreshold;

    private LanguageIdentificationOptions(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    /** Builds the options (threshold 0.5 unless set). */
    public static final class Builder {
        private float confidenceThreshold = 0.5f;

        public Builder setConfidenceThreshold(float threshold) {
            confidenceThreshold = threshold;
            return this;
        }

        public LanguageIdentificationOptions build() {
            return new LanguageIdentificationOptions(confidenceThreshold);
        }
    }
}
