package util;

/**
 * Defensive copies of byte arrays, so that an object keeps its own bytes whatever the caller
 * does with the array it passed in.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** A copy of {@code data}, or null when it is null. */
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Same as {@link #copy(byte[])}. */
    public static byte[] copyBytes(byte[] data) {
        return copy(data);
    }
}
