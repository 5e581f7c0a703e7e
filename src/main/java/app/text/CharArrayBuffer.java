package app.text;

/**
 * Text that a parser reads in place: {@link #buffer} holds the characters and {@link #length}
 * how many of them are used.
 */
public final class CharArrayBuffer {
    public final char[] buffer;
    public final int length;

    public CharArrayBuffer(String text) {
        buffer = text.toCharArray();
        length = buffer.length;
    }

    /** The characters from [begin] up to [end], as they are (not trimmed). */
    public String substring(int begin, int end) {
        if (begin < 0 || end > length || begin > end) {
            throw new IndexOutOfBoundsException("begin " + begin + ", end " + end + ", length " + length);
        }
        return new String(buffer, begin, end - begin);
    }

    @Override
    public String toString() {
        return new String(buffer, 0, length);
    }
}
