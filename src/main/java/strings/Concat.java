package strings;

/** String building for paths and log lines. */
public final class Concat {

    private Concat() {
    }

    /** {@code a + b + c}; e.g. concat("fonts/", "tinos", "-b.ttf") gives "fonts/tinos-b.ttf". */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * A builder holding {@code prefix + value + suffix}, for the caller to go on appending to;
     * startBuilder(3, "page=", " bounds=") holds "page=3 bounds=".
     */
    public static StringBuilder startBuilder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
