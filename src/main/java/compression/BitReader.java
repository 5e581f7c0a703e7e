package compression;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input side of the decoder: a buffer of compressed bytes read from {@link #source}, and a
 * bit position in it. {@link #readBits()} peeks at the next 16 bits and {@link #skipBits(int)}
 * consumes them, so a caller can look at a code before it knows how long it is.
 */
public abstract class BitReader {
    /** Size of the sliding window the decoder copies back-references from (2^22 bytes). */
    public static final int WINDOW_SIZE = 0x400000;

    private static final int BUFFER_SIZE = 0x8000;

    /** Where compressed bytes come from; set by the subclass before decoding. */
    public InputStream source;
    /** Compressed bytes; 4 spare bytes past the end let readBits look ahead without checks. */
    public final byte[] input = new byte[BUFFER_SIZE + 4];
    /** Byte position of the next unread bit in input. */
    public int bitPos;
    /** Bit offset (0..7) inside the byte at bitPos. */
    public int bitOffset;
    /** Number of valid bytes in input. */
    public int inputLength;

    /** The output window that back-references copy from. */
    public final byte[] window = new byte[WINDOW_SIZE];
    /** Next write position in window. */
    public int writePos;
    /** The last four distances, as a ring indexed by distanceIndex mod 4. */
    public final int[] recentDistances = new int[4];
    public int distanceIndex;
    public int lastDistance;
    public int lastLength;
    /** Bytes still to produce; each copy subtracts its length. */
    public long remaining;

    /**
     * The next 16 bits, most significant first, without consuming them. Example: with input bytes
     * 0xAB 0xCD 0xEF and bitOffset 4, the result is 0xBCDE.
     */
    public final int readBits() {
        int bits = ((input[bitPos] & 0xff) << 16)
                | ((input[bitPos + 1] & 0xff) << 8)
                | (input[bitPos + 2] & 0xff);
        return (bits >>> (8 - bitOffset)) & 0xffff;
    }

    /** Consumes {@code count} bits (0..16). */
    public final void skipBits(final int count) {
        int bits = bitOffset + count;
        bitPos += bits >> 3;
        bitOffset = bits & 7;
    }

    /**
     * Moves the unread bytes to the front of the buffer and reads more from source behind them.
     * Returns false when the source has nothing more to give; then bitPos may run past
     * inputLength, which the decoder treats as the end of input.
     */
    public boolean refillInput() throws IOException {
        int keep = Math.max(0, inputLength - bitPos);
        if (keep > 0) {
            System.arraycopy(input, bitPos, input, 0, keep);
        }
        bitPos = 0;
        inputLength = keep;
        int read = source == null ? -1 : source.read(input, keep, BUFFER_SIZE - keep);
        if (read > 0) {
            inputLength += read;
        }
        // Zero the look-ahead bytes so readBits past the end sees zeros, not stale input.
        for (int i = inputLength; i < Math.min(inputLength + 4, input.length); i++) {
            input[i] = 0;
        }
        return read > 0;
    }
}
