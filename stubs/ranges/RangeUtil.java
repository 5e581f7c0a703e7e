// Stand-in for the range check of a copy-of-range (Kotlin's copyOfRange helper as bcprov's caller
// inlined it): only what app.support.MultiTaskHelper (type 8) calls.
package ranges;

public final class RangeUtil {
    private RangeUtil() {
    }

    /** The length of the range [from, to); fails when from is past to. */
    public static int clampIndex(int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        return to - from;
    }
}
