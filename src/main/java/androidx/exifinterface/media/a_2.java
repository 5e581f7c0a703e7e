package androidx.exifinterface.media;

/** Small integer helpers outlined from their callers. */
public final class a_2 {
    private a_2() {
    }

    /**
     * ((a + b) / c) * d in integer arithmetic. The PDF page extractor passes (max, 9, max, 2) to get
     * the page slider's step: twice the ceiling of 10 / max, e.g. max 4 gives (13 / 4) * 2 = 6.
     */
    public static int D(int a, int b, int c, int d) {
        return ((a + b) / c) * d;
    }

    /**
     * (Long.hashCode(value) + acc) * factor: one step of a 31-based hash over several fields.
     * FileSpec.hashCode passes (size, hash(path) * 31, 31) and then adds the date's hash, giving
     * (hash(path) * 31 + hash(size)) * 31 + hash(date).
     */
    public static int hashStep(long value, int acc, int factor) {
        return (Long.hashCode(value) + acc) * factor;
    }
}
