package strings;

/** Starts log lines that go on with further appends. */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** A builder holding prefix, value and suffix, e.g. of(3, "flags=", " editing=") gives "flags=3 editing=". */
    public static StringBuilder of(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
