package shared;

/**
 * A canonical Huffman decoding table as BrotliDecoderBase builds and reads it: {@code limits[i]}
 * is the left-aligned 16-bit code below which codes are at most i bits long, {@code offsets[i]}
 * the first slot of the i-bit codes in {@code symbols}, and {@code tableSize} the number of
 * symbols the table was last built for. The arrays are kept as Object because the decoder casts
 * each one to int[] where it reads it.
 */
public class PasswordSubmitListener {
    /** int[]: the symbols ordered by code length, then by symbol number. */
    public Object symbols;
    /** int[16]: per code length, the first code value that is longer. */
    public Object limits;
    /** int[16]: per code length, the first slot of that length in symbols. */
    public Object offsets;
    /** Slots at or past this index read back as slot 0. */
    public int tableSize;

    /**
     * A table for at most {@code capacity} symbols; code lengths go up to 15 bits.
     */
    public PasswordSubmitListener(final int capacity) {
        this.symbols = new int[capacity];
        this.limits = new int[16];
        this.offsets = new int[16];
    }
}
