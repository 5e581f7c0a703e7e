package keys;

/**
 * A map key made of characters. Equality and hash depend only on the characters, so a key held
 * as a String and one that is a slice of a read buffer find the same entry.
 */
public abstract class CharKeyWrapper implements CharSequence {

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CharKeyWrapper)) {
            return false;
        }
        CharKeyWrapper other = (CharKeyWrapper) o;
        int n = length();
        if (n != other.length()) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (charAt(i) != other.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link String#hashCode()} of the characters. */
    @Override
    public final int hashCode() {
        int h = 0;
        for (int i = 0, n = length(); i < n; i++) {
            h = 31 * h + charAt(i);
        }
        return h;
    }

    @Override
    public String toString() {
        return new StringBuilder(length()).append(this).toString();
    }
}
