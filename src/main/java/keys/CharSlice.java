package keys;

/** A key viewing {@code length} chars of a buffer from {@code start}; the buffer isn't copied. */
public final class CharSlice extends CharKeyWrapper {

    public final char[] buffer;
    public final int start;
    public final int length;

    public CharSlice(char[] buffer, int start, int length) {
        this.buffer = buffer;
        this.start = start;
        this.length = length;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public char charAt(int index) {
        return buffer[start + index];
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        return new CharSlice(buffer, start + from, to - from);
    }

    @Override
    public String toString() {
        return new String(buffer, start, length);
    }
}
