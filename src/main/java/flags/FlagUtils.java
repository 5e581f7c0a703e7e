package flags;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bit-flag tests and the small string and resource helpers that the editor, the file queries and
 * the converters share.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    /** True when every bit of {@code flag} is set in {@code flags}. Example: hasFlag(3, 2) is true. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /** {@code a + b}. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** {@code text + suffix}. */
    public static String appendText(String text, String suffix) {
        return text + suffix;
    }

    /** {@code a + b + c}; e.g. join("report", ".", "pdf") gives "report.pdf". */
    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends a, b and c to {@code builder}, e.g. an SQL clause and its column. */
    public static void appendThreeStrings(StringBuilder builder, String a, String b, String c) {
        builder.append(a).append(b).append(c);
    }

    /** A builder that holds {@code prefix + value + suffix}, for the caller to go on appending to. */
    public static StringBuilder newBuilder(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** A cache key made of a number and a name: keyOf(3, "arial", ":") gives "3:arial". */
    public static String keyOf(int number, String name, String separator) {
        return number + separator + name;
    }

    /** The pieces of {@code value} between each {@code separator}, empty pieces kept. */
    public static List<String> split(String value, String separator) {
        return Arrays.asList(value.split(Pattern.quote(separator), -1));
    }

    /** The message so far followed by the error's own message. */
    public static String describe(Throwable error, StringBuilder message) {
        return message.append(error.getMessage()).toString();
    }

    /** Closes {@code closeable}; its exception reaches the caller. */
    public static void close(AutoCloseable closeable) throws Exception {
        closeable.close();
    }

    /** Same as {@link #close(AutoCloseable)}. */
    public static void closeResource(AutoCloseable closeable) throws Exception {
        close(closeable);
    }
}
