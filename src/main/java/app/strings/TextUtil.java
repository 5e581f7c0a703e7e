package app.strings;

/** Trimming helpers for display names. */
public final class TextUtil {
    private TextUtil() {
    }

    /**
     * [text] without its last [count] characters, never shorter than [minLength]:
     * (4, 0, "report.pdf") gives "report".
     */
    public static String trimEnd(int count, int minLength, String text) {
        int end = Math.max(minLength, text.length() - count);
        return text.substring(0, Math.min(end, text.length()));
    }
}
