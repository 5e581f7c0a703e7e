/*
 * Counts how many times each letter or digit code point reaches accept, adding one per call into a
 * map the caller supplies and can read afterwards.
 */
package app.pdf.render;

import java.util.HashMap;
import java.util.function.IntConsumer;

public final class LetterCounter implements IntConsumer {
    public final HashMap<Integer, Integer> counts;

    public LetterCounter(HashMap<Integer, Integer> map) {
        counts = map;
    }

    @Override
    public void accept(int codePoint) {
        if (Character.isLetterOrDigit(codePoint)) {
            counts.put(codePoint, counts.getOrDefault(codePoint, 0) + 1);
        }
    }
}
