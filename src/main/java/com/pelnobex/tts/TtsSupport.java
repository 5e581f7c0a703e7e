package com.pelnobex.tts;

/** String building helpers shared by the reader's log lines. */
public final class TtsSupport {

    private TtsSupport() {
    }

    /**
     * Appends {@code firstSeparator}, {@code first}, {@code secondSeparator} and {@code second} to
     * {@code builder}; with "," and "," and 4, 9 it appends ",4,9".
     */
    public static void appendPair(int first, int second, String firstSeparator, String secondSeparator,
            StringBuilder builder) {
        builder.append(firstSeparator).append(first).append(secondSeparator).append(second);
    }
}
