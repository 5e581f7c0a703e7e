// Stand-in for ML Kit on-device translation (com.google.mlkit.nl.translate): no models, no network.
package com.google.mlkit.nl.translate;

/** Source and target language of a translator. */
public final class TranslatorOptions {
    private final String sourceLanguage;
    private final String targetLanguage;

    private TranslatorOptions(String source, String target) {
        sourceLanguage = source;
        targetLanguage = target;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    /** Builds the options; both languages are required. */
    public static final class Builder {
        private String source;
        private String target;

        public Builder setSourceLanguage(String language) {
            source = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            target = language;
            return this;
        }

        public TranslatorOptions build() {
            if (source == null || target == null) throw new IllegalArgumentException("Source and target language must be set");
            return new TranslatorOptions(source, target);
        }
    }
}
