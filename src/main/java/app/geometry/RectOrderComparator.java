/*
 * Sorts text blocks ascending by left edge when horizontal, otherwise by top edge; equal edges
 * compare as 0 and keep their order under a stable sort.
 */
package app.geometry;

import java.util.Comparator;

import blocks.TextBlock;

public final class RectOrderComparator implements Comparator {
    public final boolean horizontal;

    public RectOrderComparator(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public final int compare(Object a, Object b) {
        TextBlock first = (TextBlock) a;
        TextBlock second = (TextBlock) b;
        boolean h = this.horizontal;
        float av = h ? first.bounds.left : first.bounds.top;
        float bv = h ? second.bounds.left : second.bounds.top;
        // A NaN edge compares as 0 with anything.
        if (av < bv) return -1;
        if (av > bv) return 1;
        return 0;
    }
}
