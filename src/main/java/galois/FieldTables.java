package galois;

/**
 * Arithmetic tables of the Galois field GF(2^8) used by the erasure-coding matrices: bytes are
 * field elements, addition is XOR and multiplication is looked up here.
 *
 * <p>The field is built from the primitive polynomial x^8 + x^4 + x^3 + x^2 + 1 (0x11D) with
 * generator 2. Example: multiplication[2][0x80] is 0x1D.
 */
public final class FieldTables {

    /** multiplication[a][b] is the field product of a and b. */
    public static final byte[][] multiplication = buildMultiplication();

    private FieldTables() {
    }

    private static byte[][] buildMultiplication() {
        int[] exp = new int[510];
        int[] log = new int[256];
        int value = 1;
        for (int i = 0; i < 255; i++) {
            exp[i] = value;
            log[value] = i;
            value <<= 1;
            if (value >= 256) {
                value ^= 0x11D;
            }
        }
        // Doubling the table saves a modulo in the product below.
        for (int i = 255; i < 510; i++) {
            exp[i] = exp[i - 255];
        }
        byte[][] table = new byte[256][256];
        for (int a = 1; a < 256; a++) {
            for (int b = 1; b < 256; b++) {
                table[a][b] = (byte) exp[log[a] + log[b]];
            }
        }
        return table;
    }
}
