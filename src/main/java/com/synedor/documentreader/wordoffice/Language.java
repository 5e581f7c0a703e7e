package com.synedor.documentreader.wordoffice;

import java.util.Locale;

/**
 * The languages the app can be shown in, the same set as AppLocaleManager offers. DEFAULT follows
 * the device. SettingsUtils stores the choice as the ordinal, so constants are only ever added at
 * the end.
 */
public enum Language {
    DEFAULT(null),
    ENGLISH("en"),
    VIETNAMESE("vi"),
    SPANISH("es"),
    PORTUGUESE("pt"),
    FRENCH("fr"),
    GERMAN("de"),
    ITALIAN("it"),
    HINDI("hi"),
    BENGALI("bn"),
    KOREAN("ko"),
    JAPANESE("ja"),
    INDONESIAN("id"),
    ARABIC("ar");

    private final String tag;

    Language(String tag) {
        this.tag = tag;
    }

    /** The locale to show: the device's for DEFAULT. */
    public Locale getLocale() {
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /** The language stored as [ordinal]; DEFAULT for an unknown value. */
    public static Language get(int ordinal) {
        Language[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DEFAULT;
    }
}
