/*
 * Decodes Base64 text into bytes written to an OutputStream. It uses an alphabet and a 128-entry
 * reverse table that maps each ASCII code to its 6-bit value or -1. decode trims trailing
 * whitespace and sets aside the last four non-whitespace characters as the final quantum. It
 * decodes every earlier quantum through a buffer, skipping whitespace between characters, then
 * applies '=' padding to the final quantum and returns the byte count.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {

  public final byte[] alphabet;

  public Base64Codec() {
    // Index i holds the character for 6-bit value i.
    alphabet =
        new byte[] {
          'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
          'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
          'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
          '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
        };

    decodeTable = new byte[128];

    // Every code starts as -1, so characters outside the alphabet decode as invalid.
    for (int i = 0; i < 128; ++i) {
      decodeTable[i] = -1;
    }

    for (int i = 0; i < alphabet.length; i++) {
      // Example: alphabet[26] is 'a', so decodeTable['a'] becomes 26.
      decodeTable[alphabet[i]] = (byte) i;
    }
  }

  /**
   * Stores both arrays as given; codes at or past decodingTable's length always read as -1 through
   * decodeChar.
   */
  public Base64Codec(byte[] encodingTable, byte[] decodingTable) {
    alphabet = encodingTable;
    decodeTable = decodingTable;
  }

  public static boolean isWhitespace(final char ch) {
    return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
  }

  /**
   * Returns the first index from index on that is not whitespace, or length if none remains.
   */
  public static int skipWhitespace(int index, final int length, final String in) {
    while (index < length && isWhitespace(in.charAt(index))) {
      ++index;
    }

    return index;
  }

  public final byte[] decodeTable;

  /**
   * Codes at or past the table length give -1, so non-ASCII characters count as invalid instead of
   * overrunning the array.
   */
  private int decodeChar(final char c) {
    return c < decodeTable.length ? decodeTable[c] : -1;
  }

  public int decode(final OutputStream out, final String inputString) throws IOException {
    // 54 bytes hold 18 quanta of 3 bytes; bufOff grows by 3, so it meets 54 exactly and the full
    // buffer is flushed.
    final byte[] outBuffer = new byte[54];

    int end = inputString.length();

    while (end > 0 && isWhitespace(inputString.charAt(end - 1))) {
      end--;
    }

    // Empty or all-whitespace input writes nothing and returns 0.
    if (end == 0) {
      return 0;
    }

    int finish = end;
    int pad = 0;

    // Walks back over four non-whitespace characters, leaving finish at the start of the final
    // quantum. For "TWFu", end is 4 and finish is 0, so the main loop is skipped.
    while (finish > 0 && pad != 4) {
      if (!isWhitespace(inputString.charAt(finish - 1))) {
        pad++;
      }

      finish--;
    }

    int outLen = 0;
    int index = skipWhitespace(0, finish, inputString);
    int bufOff = 0;
    while (index < finish) {
      final int b1 = decodeChar(inputString.charAt(index));
      index = skipWhitespace(index + 1, finish, inputString);
      final int b2 = decodeChar(inputString.charAt(index));
      index = skipWhitespace(index + 1, finish, inputString);
      final int b3 = decodeChar(inputString.charAt(index));
      index = skipWhitespace(index + 1, finish, inputString);
      final int b4 = decodeChar(inputString.charAt(index));
      index = skipWhitespace(index + 1, finish, inputString);

      // The OR of the four values is negative when any one is -1, catching an invalid character in
      // one test.
      if ((b1 | b2 | b3 | b4) < 0) {
        throw new IOException("invalid characters encountered in base64 data");
      }

      // Packs 4×6 bits into 3 bytes: with b1=19 and b2=22 the first byte is (19<<2)|(22>>4) = 76|1
      // = 77; the casts keep the low 8 bits.
      outBuffer[bufOff++] = (byte) ((b1 << 2) | (b2 >> 4));
      outBuffer[bufOff++] = (byte) ((b2 << 4) | (b3 >> 2));
      outBuffer[bufOff++] = (byte) ((b3 << 6) | b4);
      outLen += 3;

      if (bufOff == outBuffer.length) {
        out.write(outBuffer);
        bufOff = 0;
      }

      index = skipWhitespace(index, finish, inputString);
    }

    // Flushes the partial buffer before the final quantum is written straight to out, keeping
    // output order.
    if (bufOff > 0) {
      out.write(outBuffer, 0, bufOff);
    }

    int b1 = skipWhitespace(index, end, inputString);
    int b2 = skipWhitespace(b1 + 1, end, inputString);
    int b3 = skipWhitespace(b2 + 1, end, inputString);
    int b4 = skipWhitespace(b3 + 1, end, inputString);

    final char c1 = inputString.charAt(b1);
    final char c2 = inputString.charAt(b2);
    final char c3 = inputString.charAt(b3);
    final char c4 = inputString.charAt(b4);

    // Two '=' mean one output byte; a '=' in third place followed by a non-'=' is rejected.
    if (c3 == '=') {
      if (c4 != '=') {
        throw new IOException("invalid characters encountered at end of base64 data");
      }

      b1 = decodeChar(c1);
      b2 = decodeChar(c2);

      if ((b1 | b2) < 0) {
        throw new IOException("invalid characters encountered at end of base64 data");
      }

      // OutputStream.write(int) keeps only the low 8 bits, dropping the high bits of b1<<2.
      out.write(((b1 << 2) | (b2 >> 4)));

      return outLen + 1;
    }

    // A single '=' in fourth place yields two bytes from three values.
    if (c4 == '=') {
      b1 = decodeChar(c1);
      b2 = decodeChar(c2);
      b3 = decodeChar(c3);

      if ((b1 | b2 | b3) < 0) {
        throw new IOException("invalid characters encountered at end of base64 data");
      }

      out.write(((b1 << 2) | (b2 >> 4)));
      out.write(((b2 << 4) | (b3 >> 2)));

      return outLen + 2;
    }

    // With no padding, the final quantum gives three full bytes.
    b1 = decodeChar(c1);
    b2 = decodeChar(c2);
    b3 = decodeChar(c3);
    b4 = decodeChar(c4);

    if ((b1 | b2 | b3 | b4) < 0) {
      throw new IOException("invalid characters encountered at end of base64 data");
    }

    out.write(((b1 << 2) | (b2 >> 4)));
    out.write(((b2 << 4) | (b3 >> 2)));
    out.write(((b3 << 6) | b4));

    return outLen + 3;
  }
}
