/*
 * Tests a code point by kind: kinds 0 and 1 accept letters or digits, and any other kind accepts
 * letters only.
 */
package app.pdf.render;

import java.util.function.IntPredicate;

public final class CharacterFilter implements IntPredicate {
    public final int kind;
    public CharacterFilter(int kind) {
        this.kind = kind;
    }

    @Override public final boolean test(int n) {
        switch (kind) {
            case 0: return Character.isLetterOrDigit(n);
            case 1: return Character.isLetterOrDigit(n);
            default: return Character.isLetter(n);
        }
    }
}
