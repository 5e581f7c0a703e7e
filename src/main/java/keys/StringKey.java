package keys;

/**
 * A {@link CharKeyWrapper} over a whole String: the form in which keys are stored, so that a
 * {@link CharSlice} of a read buffer holding the same characters finds the same entry.
 */
public final class StringKey extends CharKeyWrapper {

    public final String value;

    public StringKey(String value) {
        this.value = value;
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        return value.subSequence(from, to);
    }

    @Override
    public String toString() {
        return value;
    }
}
