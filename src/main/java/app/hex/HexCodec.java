/*
 * Decodes hex text into bytes through a lookup table indexed by character code. The table maps
 * '0'–'9', 'A'–'F' and 'a'–'f' to their values, and every other slot holds -1.
 */
package app.hex;

import java.util.Arrays;

import app.util3.CollectionUtils;

public abstract class HexCodec {

    /**
     * Codes beyond the 103-entry table, or negative ones, throw IndexOutOfBoundsException, and
     * that case ends in the same IllegalArgumentException as a -1 slot.
     */
    public static int hexDigitValue(int charCode) {
        try {
            int value = HEX_VALUES[charCode];
            if (value != -1) return value;
        } catch (IndexOutOfBoundsException e) {
            // Fall through to exception
        }
        throw new IllegalArgumentException(CollectionUtils.concat(charCode, "Invalid hex digit "));
    }

    public static final byte[] decodeHex(String hex) {
        // Odd lengths are rejected up front, because every byte needs two digits.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid hex string");
        }
        int length = hex.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // The first digit is the high nibble. For example, "7f" gives 7 << 4 = 112, plus 15,
            // which is 127.
            int val = hexDigitValue(hex.charAt(i * 2)) << 4;
            val += hexDigitValue(hex.charAt(i * 2 + 1));
            result[i] = (byte) val;
        }
        return result;
    }

    public static final int[] HEX_VALUES;

    static {
        HEX_VALUES = new int[103];
        Arrays.fill(HEX_VALUES, -1);
        HEX_VALUES[48] = 0; HEX_VALUES[49] = 1; HEX_VALUES[50] = 2; HEX_VALUES[51] = 3;
        HEX_VALUES[52] = 4; HEX_VALUES[53] = 5; HEX_VALUES[54] = 6; HEX_VALUES[55] = 7;
        HEX_VALUES[56] = 8; HEX_VALUES[57] = 9; HEX_VALUES[65] = 10; HEX_VALUES[66] = 11;
        HEX_VALUES[67] = 12; HEX_VALUES[68] = 13; HEX_VALUES[69] = 14; HEX_VALUES[70] = 15;
        HEX_VALUES[97] = 10; HEX_VALUES[98] = 11; HEX_VALUES[99] = 12; HEX_VALUES[100] = 13;
        HEX_VALUES[101] = 14; HEX_VALUES[102] = 15;
    }
}
