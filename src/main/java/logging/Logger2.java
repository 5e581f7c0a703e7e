package logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import app.session.RecoveryMarker;
import hashing.StringHash;
import kotlin.ranges.IntRange;

/**
 * The PDF editor's trace log and the few small helpers its callers use beside it.
 *
 * <p>The editor writes one line per step (taps, block edits, engine calls) so that a failed edit
 * can be followed afterwards; everything goes to logcat under one tag.
 */
public final class Logger2 {
    /** Logcat tag shared by every editor trace line. */
    public static final String TAG = "EzPdfEditor";

    /** Longest stretch of document text written into one trace line. */
    private static final int SUMMARY_CHARS = 40;

    private Logger2() {
    }

    /** Writes one trace line at info level. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Writes one line at debug level, for steps that are only of interest while debugging. */
    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Writes one line at warning level: a step that failed but left the document usable. */
    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /** Writes one line at error level: an engine call that was refused or threw. */
    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Describes a piece of document text for a trace line without writing it all out: its length
     * and its first characters, quoted, e.g. {@code len=120 "Hello world, this is the first…"}.
     */
    public static String summarize(CharSequence text) {
        if (text == null) {
            return "null";
        }
        int length = text.length();
        String head = printable(length > SUMMARY_CHARS ? text.subSequence(0, SUMMARY_CHARS) : text);
        return "len=" + length + " \"" + head + (length > SUMMARY_CHARS ? "…\"" : "\"");
    }

    /**
     * Text with its control characters written as escapes (\n, \t, \\uXXXX), so that a key event's
     * characters stay on one readable log line. Null gives "null".
     */
    public static String printable(CharSequence text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else if (c == '\t') {
                out.append("\\t");
            } else if (Character.isISOControl(c)) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** value held within [min, max]; used for zoom, margins and slider values. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** The indices from {@code from} up to but not including {@code until}; empty when until <= from. */
    public static IntRange range(int from, int until) {
        return until <= from ? IntRange.Companion.getEMPTY() : new IntRange(from, until - 1);
    }

    /**
     * Prefix of the "pdf_editor_recovery" preference entries for a document: the entries are
     * {@code prefix + ".doc"}, {@code ".reason"} and {@code ".time"}. It is the same key the
     * clean-up side removes (StringHash.hashKey), so both sides find the same entries.
     */
    public static String markerKey(String documentKey) {
        return StringHash.hashKey(documentKey);
    }

    /**
     * The recovery marker an earlier session left for {@code documentKey}, or null when there is
     * none (or the entry under its prefix belongs to another document).
     */
    public static RecoveryMarker findMarker(Context context, String documentKey) {
        if (documentKey == null || documentKey.isEmpty()) {
            return null;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("pdf_editor_recovery", Context.MODE_PRIVATE);
        String prefix = markerKey(documentKey);
        if (!documentKey.equals(prefs.getString(prefix + ".doc", null))) {
            return null;
        }
        return new RecoveryMarker(documentKey, prefs.getString(prefix + ".reason", ""),
                prefs.getLong(prefix + ".time", 0L));
    }
}
