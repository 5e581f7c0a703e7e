package app.text;

/** String joins for file names and preference keys. */
public final class StringUtils {
    private StringUtils() {
    }

    /** [a] followed by [b] and [c]: ("report", "_signed", ".pdf") gives "report_signed.pdf". */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** [a] followed by [b]: ("pdf_recovery", ".time") gives "pdf_recovery.time". */
    public static String append(String a, String b) {
        return a + b;
    }
}
