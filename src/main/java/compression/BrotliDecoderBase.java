/*
 * Builds canonical Huffman decoding tables from code lengths, reads those lengths from the bit
 * stream, decodes symbols with the tables, and copies back-references inside the output window.
 * readCodeLengths reads 19 four-bit lengths into codeLengthTree. It then uses readSymbol on that
 * tree to read new lengths as deltas or runs, and calls buildHuffmanTable either for tableCount
 * tables of 257 symbols or for the literal, command and distance trees. The lengths are kept in
 * codeLengths so the next call can read deltas against them. The code treats readBits as a peek at
 * the next 16 bits, with the first bit at the top, and consumes those bits with skipBits.
 */
package compression;

import shared.PasswordSubmitListener;
import errors.InvalidDictionaryException;
import errors.InvalidStreamException;
import errors.InvalidTransformException;
import errors.ReservedCodeException;
import huffman.BlockSwitch;
import huffman.HuffmanTree;

import java.io.IOException;
import java.util.Arrays;

/**
 * Extends the bit reader (i.e., the input logic)
 * with the table parsing and copy code shared by the decoder.
 */
public abstract class BrotliDecoderBase extends BitReader {

    /**
     * Each base plus 2 to the power of the matching rangeBits entry gives the next base, for
     * example 8 + 2^1 = 10 and 224 + 2^5 = 256, so the 28 ranges cover 0 through 255 without gaps.
     */
    public static final int[] rangeBase = new int[] {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 20, 24, 28, 32, 40, 48, 56,
        64, 80, 96, 112, 128, 160, 192, 224
    };

    /**
     * The extra bit count for each rangeBase entry is zero for the first eight entries, then rises
     * by one every four entries.
     */
    public static final byte[] rangeBits = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5
    };

    /**
     * After the first four entries, values alternate between a power of two and one and a half
     * times it up to 196608, then rise in steps of 65536 up to 983040.
     */
    public static final int[] distanceBase = new int[] {
        0, 1, 2, 3, 4, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128, 192,
        256, 384, 512, 768, 1024, 1536, 2048, 3072, 4096, 6144, 8192, 12288,
        16384, 24576, 32768, 49152, 65536, 98304, 131072, 196608, 262144,
        327680, 393216, 458752, 524288, 589824, 655360, 720896, 786432,
        851968, 917504, 983040
    };

    public static final int[] lengthPrefix = new int[] {
        0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x02, 0x02,
        0x03, 0x03, 0x04, 0x04, 0x05, 0x05, 0x06, 0x06,
        0x07, 0x07, 0x08, 0x08, 0x09, 0x09, 0x0a, 0x0a,
        0x0b, 0x0b, 0x0c, 0x0c, 0x0d, 0x0d, 0x0e, 0x0e,
        0x0f, 0x0f, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10,
        0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10
    };

    public static final int[] windowBits = new int[] {
        0, 4, 8, 16, 32, 64, 128, 192
    };

    public static final int[] codeLengthBits = new int [] { 2, 2, 3, 4, 5, 6, 6, 6 };

    // Huffman decoding tables, one per table when useSingleTable is set.
    public HuffmanTree[] huffmanTables;

    // Huffman decoding tree for code lengths.
    public HuffmanTree codeLengthTree;
    
    // Code lengths of the previous tables; new lengths are read as deltas against them.
    public byte[] codeLengths;

    public BlockSwitch[] blockSwitches;

    /**
     * Holds the 0x8000 header bit itself, or 0. A nonzero value selects tableCount tables of 257
     * symbols instead of the literal, command and distance trees.
     */
    public int useSingleTable;
    /**
     * Set from the header to a value from 1 to 4 when useSingleTable is nonzero.
     */
    public int tableCount;
    /**
     * readCodeLengths resets this to 0 when it is no longer below the new tableCount.
     */
    public int currentTable;

    public HuffmanTree literalTree;
    public HuffmanTree commandTree;
    public HuffmanTree blockTypeTree;
    public HuffmanTree distanceTree;

    public int bitCount;

    /**
     * Fills table.symbols, limits and offsets for a canonical code over count lengths starting at
     * offset, with symbols sorted by code length and then by symbol number. limits[i] is the end
     * of the codes of length at most i, left-aligned to 16 bits and capped at 0xFFFF. offsets[i]
     * is where the length-i symbols start in symbols. For lengths {1, 2, 2}: limits[1] = 2 << 14 =
     * 32768, limits[2] = 65536 capped to 65535, offsets[1] = 0, offsets[2] = 1, and symbols = {0,
     * 1, 2}.
     */
    public static void buildHuffmanTable(
        byte[] lengths, int offset, PasswordSubmitListener table, int count)
    {
        final int[] counts = new int[16];
        final int[] nextOffsets = new int[16];

        Arrays.fill(counts, 0);

        int[] symbols = (int[]) table.symbols;
        int[] limits = (int[]) table.limits;
        int[] offsets = (int[]) table.offsets;

        Arrays.fill(symbols, 0);

        for (int i = 0; i < count; i++) {
            ++counts[lengths[offset + i] & 0x0f];
        }
        // Length zero marks an unused symbol, so its count is dropped before the offsets are
        // summed; otherwise unused symbols would shift every offset.
        counts[0] = 0;
        nextOffsets[0] = 0;
        offsets[0] = 0;
        limits[0] = 0;
        long code = 0;
        for (int i = 1; i < 16; i++) {
            code += counts[i];
            // After the add, code is one past the last length-i code, and doubling it makes it the
            // first length-(i+1) code. The shift by 15 - i (the subtraction binds before <<) then
            // puts the limit into 16-bit left-aligned form.
            code <<= 1;
            long limit = code << 15 - i;
            // A complete code reaches 65536 at its longest length. readSymbol masks its input to
            // at most 0xFFFE, so the capped value still lies above every possible input.
            if (limit > 0xFFFFL) {
                limit = 0xFFFFL;
            }
            limits[i] = (int) limit;
            // offsets[i] counts all symbols with shorter nonzero lengths; nextOffsets starts as a
            // copy and advances as symbols are placed.
            nextOffsets[i] = offsets[i] = offsets[i - 1] + counts[i - 1];
        }

        // Visiting symbols in ascending order keeps symbols of equal length in numeric order, as a
        // canonical code needs.
        for (int i = 0; i < count; i++) {
            int len = lengths[offset + i];
            if (len != 0) {
               symbols[nextOffsets[len & 0x0f]++] = i;
           }
        }
        // readSymbol maps any index at or beyond tableSize to slot 0.
        table.tableSize = count;
    }

    /**
     * Copies bytes that were already written to the window to the write position.
     *
     * @param copyLength the number of bytes to copy.
     * @param distanceCode how far back from the write position the copy starts.
     */
    public final void copyBackReference(int copyLength, int distanceCode) {
        // Each distance goes into a four-slot ring in recentDistances, with the slot picked by the
        // low two bits of distanceIndex. lastDistance, lastLength and remaining are updated before
        // any byte is copied.
        recentDistances[distanceIndex++ & 3] = distanceCode;
        int distance = distanceCode;
        lastDistance = distance;
        lastLength = copyLength;
        remaining -= copyLength;
        int source = (writePos - distance);
        // Window indexes are masked to 22 bits, so they wrap at 4194304 bytes; boundary keeps the
        // fast paths 299 bytes short of the mask.
        int mask = 0x3FFFFF;
        int boundary = mask - 299;
        // Close to either end of the window: copy byte by byte and wrap around.
        if (source < 0 || source >= boundary || writePos >= boundary
                || copyLength > boundary - Math.max(source, writePos)) {
            // A negative source wraps through the mask, for example -1 & 0x3FFFFF = 4194303, and
            // writePos wraps to 0 past the end.
            while (copyLength != 0) {
                int index = copyLength - 1;
                window[writePos] = window[source++ & mask];
                writePos = (writePos + 1) & mask;
                copyLength = index;
            }
            return;
        }
        // Source and destination do not overlap here, so one bulk copy is enough.
        if (source + copyLength <= writePos) {
            System.arraycopy(window, source, window, writePos, copyLength);
            writePos += copyLength;
            return;
        }
        // For an overlapping copy, bytes move forward one at a time so a short distance repeats
        // bytes written in this same call; distance 1 with length 5 writes the same byte five
        // times. Two bytes are copied here, and the loop adds copyLength - 2 more.
        window[writePos++] = window[source];
        window[writePos++] = window[source + 1];
        source += 2;
        while (copyLength > 2) {
            --copyLength;
            window[writePos++] = window[source++];
        }
    }

    /**
     * Returns false when the input runs out, and otherwise returns true after rebuilding the
     * tables. In the header, bit 0x8000 selects the multi-table layout and a clear 0x4000 bit
     * zeroes the previous lengths so deltas start from zero. In multi-table mode two more bits
     * give 1 to 4 tables. Next come 19 four-bit lengths for the length code, then the run of
     * length symbols.
     */
    public final boolean readCodeLengths()
        throws IOException,
        InvalidStreamException,
        InvalidTransformException,
        InvalidDictionaryException,
        ReservedCodeException
    {
        HuffmanTree table = codeLengthTree;
        byte[] codeLengths = this.codeLengths;
        byte[] sequence = new byte[19];
        byte[] scratch = new byte[1028];
        // Refills when bitPos is within 25 of inputLength; false means no more input could be had.
        if (bitPos > inputLength - 25 && !refillInput()) {
            return false;
        }
        int bits = readBits();
        this.useSingleTable = bits & 0x8000;

        if ((bits & 0x4000) == 0) {
            Arrays.fill(codeLengths, (byte) 0x00);
        }
        skipBits(2);

        int count;
        if (this.useSingleTable != 0) {
            // Bits 12 and 13 of the peek, plus one. A field of 3 gives 4 tables and count 4 * 257
            // = 1028, which is the size of scratch.
            count = ((bits >>> 12) & 0x03) + 1;
            tableCount = count;
            if (currentTable >= count) {
                currentTable = 0;
            }
            skipBits(2);
            count *= 257;
        } else {
            // 374 lengths: 298 literal, 48 command and 28 distance symbols, stored in that order
            // in scratch.
            count = 298 + 76;
        }

        for (int i = 0; i < 19; i++) {
            int len = readBits();
            // The top four bits of the peek, so each length is 0 to 15.
            sequence[i] = (byte) (len >>> 12);
            skipBits(4);
        }
        buildHuffmanTable(sequence, 0, table, 19);

        int index = 0;
        while (index < count) {
            if (bitPos > inputLength - 5 && !refillInput()) {
                return false;
            }
            int symbol, len = 0;
            symbol = readSymbol(table);
            // Symbols 0 to 15 are deltas modulo 16 against the previous length at this position: a
            // previous length of 14 and symbol 5 give (5 + 14) & 15 = 3.
            if (symbol < 16) {
                scratch[index] = (byte) ((symbol + codeLengths[index]) & 15);
                index++;
            } else {
                boolean repeat = false;
                // Symbol 16 repeats the last new length 3 to 6 times (2 extra bits), 17 writes 3
                // to 10 zeros (3 bits), and any higher symbol writes 11 to 138 zeros (7 bits).
                if (symbol == 16) {
                    repeat = true;
                    len = (readBits() >>> 14) + 3;
                    skipBits(2);
                } else if (symbol == 17) {
                    len = (readBits() >>> 13) + 3;
                    skipBits(3);
                } else {
                    len = (readBits() >>> 9) + 11;
                    skipBits(7);
                }
               
                // Runs are cut off at count so they never write past the lengths in use.
                while (len-- > 0 && index < count) {
                    scratch[index] = repeat ? scratch[index - 1] : 0;
                    index++;
                }
            }
        }
        // Decoding may read past the buffered input; in that case the new lengths are discarded
        // and no table is rebuilt.
        if (bitPos > inputLength) {
            return false;
        }
        // Rebuild the Huffman tables from the new code lengths.
        
        if (this.useSingleTable != 0) {
            for (int i = 0; i < tableCount; i++) {
                buildHuffmanTable(scratch, i * 257, huffmanTables[i], 257);
            }
        } else {
            buildHuffmanTable(scratch, 0, literalTree, 298);
            buildHuffmanTable(scratch, 298, commandTree, 48);
            buildHuffmanTable(scratch, 298+48, distanceTree, 28);
        }
        // Kept as the base for the next call's deltas.
        System.arraycopy(scratch, 0, codeLengths, 0, codeLengths.length);
        return true;
    }

    /**
     * Decodes one symbol from a table built by buildHuffmanTable. A binary search over limits
     * finds the smallest length whose limit exceeds the masked 16-bit peek, then consumes that
     * many bits; anything past limits[14] resolves to length 15. The index is the code's distance
     * from the start of its length, shifted down to length bits, plus offsets[length]. With
     * lengths {1, 2, 2}, a peek of 0xC000 gives length 2 and index ((0xC000 - 32768) >>> 14) + 1 =
     * 2, so symbol 2.
     */
    public final int readSymbol(PasswordSubmitListener table)
    {
        long bits = readBits() & 0xFFFE;
        final int[] limits = (int[]) table.limits;
        int length;
        if (bits < limits[8]) {
            if (bits < limits[4]) {
                if (bits < limits[2]) {
                    length = 1;
                    if (bits < limits[1]) {
                    } else {
                        length = 2;
                    }
                } else {
                    length = 3;
                    if (bits < limits[3]) {
                    } else {
                        length = 4;
                    }
                }
            } else {
                length = 6;
                if (bits < limits[6]) {
                    length = 5;
                    if (bits < limits[5]) {
                    } else {
                        length = 6;
                    }
                } else {
                    length = 7;
                    if (bits < limits[7]) {
                    } else {
                        length = 8;
                    }
                }
            }
        } else {
            length = 12;
            if (bits < limits[12]) {
                length = 10;
                if (bits < limits[10]) {
                    length = 9;
                    if (bits < limits[9]) {
                    } else {
                        length = 10;
                    }
                } else {
                    length = 11;
                    if (bits < limits[11]) {
                    } else {
                        length = 12;
                    }
                }
            } else {
                length = 14;
                if (bits < limits[14]) {
                    length = 13;
                    if (bits < limits[13]) {
                    } else {
                        length = 14;
                    }
                } else {
                    length = 15;
                }
            }
        }
        skipBits(length);
        int index =
            ((int) bits - limits[length - 1]) >>> (16 - length);
            index += ((int[]) table.offsets)[length];
        if (index >= table.tableSize) {
            index = 0;
        }
        return ((int[]) table.symbols)[index];
    }
}
