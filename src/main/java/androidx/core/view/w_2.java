package androidx.core.view;

/**
 * A pair of int bounds with a moving position between them.
 * <ul>
 *   <li>As the cookie parser's cursor: a is the lower bound, b the upper bound and c the current
 *   position, which starts at a; {@link #b(int)} moves it as a name or value is consumed.</li>
 *   <li>As PdfCore.rotatePage's result: a and b hold the two values the native rotation returns
 *   after its success flag.</li>
 * </ul>
 */
public final class w_2 {
    public final int a;
    public final int b;
    public int c;

    public w_2(int lower, int upper) {
        if (lower < 0) {
            throw new IndexOutOfBoundsException("Lower bound cannot be negative");
        }
        if (lower > upper) {
            throw new IndexOutOfBoundsException("Lower bound cannot be greater then upper bound");
        }
        this.a = lower;
        this.b = upper;
        this.c = lower;
    }

    /**
     * Moves the position. It must stay within [a, b], so a parser can never step outside the
     * range it was given.
     */
    public void b(int pos) {
        if (pos < a) {
            throw new IndexOutOfBoundsException("pos: " + pos + " < lowerBound: " + a);
        }
        if (pos > b) {
            throw new IndexOutOfBoundsException("pos: " + pos + " > upperBound: " + b);
        }
        this.c = pos;
    }

    @Override
    public String toString() {
        return "[" + a + '>' + c + '>' + b + ']';
    }
}
