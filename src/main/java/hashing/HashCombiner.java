package hashing;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * String helpers for the editor's diagnostic lines (block ids shown as short hashes, messages
 * built piecewise and logged) and two view helpers that the adapters and bindings share.
 */
public final class HashCombiner {

    /** Log tag of the editor's diagnostic lines. */
    private static final String TAG = "EzPdfEditor";

    private HashCombiner() {
    }

    /**
     * A short stand-in for a value in a log line: the hex hash of its {@code hashCode()}, or
     * "null". Example: the Integer 255 gives "ff".
     */
    public static String describe(Object value) {
        return value == null ? "null" : Integer.toHexString(value.hashCode());
    }

    /** Same as {@link #describe(Object)}: ids are logged as hashes, never in full. */
    public static String hashOf(Object value) {
        return describe(value);
    }

    /** Appends {@code error} (the engine's last error, "none" when null) and logs the line. */
    public static void appendAndLog(StringBuilder builder, String error) {
        builder.append(error == null ? "none" : error);
        Log.d(TAG, builder.toString());
    }

    /** Same as {@link #appendAndLog}. */
    public static void log(StringBuilder builder, String error) {
        appendAndLog(builder, error);
    }

    /** Same as {@link #appendAndLog}; for lines that end in " error=". */
    public static void logWithError(StringBuilder builder, String error) {
        appendAndLog(builder, error);
    }

    /** Same as {@link #appendAndLog}; the suffix closes the line. */
    public static void logWithSuffix(StringBuilder builder, String suffix) {
        appendAndLog(builder, suffix);
    }

    /** A builder holding {@code a + b + c}, for the caller to go on appending to. */
    public static StringBuilder startBuilder(String a, Object b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Same as {@link #startBuilder}. */
    public static StringBuilder builder(String a, Object b, String c) {
        return startBuilder(a, b, c);
    }

    /**
     * {@code prefix} followed by {@code value}; used for messages that end in what was received,
     * e.g. combine(tag, "Received: ") gives "Received: " + tag.
     */
    public static String combine(Object value, String prefix) {
        return prefix + value;
    }

    /** The trimmed text of an input field ("" when it holds nothing). */
    public static String textOf(EditText input) {
        CharSequence text = input.getText();
        return text == null ? "" : text.toString().trim();
    }

    /** Inflates {@code layout} with the inflater of {@code parent}'s context. */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /** Same as {@link #inflate}. */
    public static View inflateLayout(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layout, root, attachToRoot);
    }
}
