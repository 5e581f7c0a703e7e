/*
 * Converts between bytes and hex text through one shared TaskHandler built with 20. Both decode
 * methods delegate to hexToBytes and wrap any exception in a CodecException with code 1. encodeHex
 * uses code 2 and sets the cause afterwards.
 */
package codec;

import app.support2.TaskHandler;
import errors.CodecException;
import java.io.ByteArrayOutputStream;
import strings.Messages;

public abstract class HexCodec {

  public static final TaskHandler codec = new TaskHandler(20);

  public static byte[] decodeHexLength(int length, String content) {
    try {
      // Starts at 1 and passes length as given.
      return codec.hexToBytes(1, length, content);
    }
    catch (final Exception inner) {
      throw new CodecException(Messages.appendMessage(inner, new StringBuilder("exception decoding Hex string: ")), inner, 1);
    }
  }

  public static byte[] decodeHex(String content) {
    try {
      return codec.hexToBytes(0, content.length(), content);
    }
    catch (final Exception inner) {
      throw new CodecException(Messages.appendMessage(inner, new StringBuilder("exception decoding Hex string: ")), inner, 1);
    }
  }

  public static byte[] encodeHex(int offset, int length, byte[] data) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      TaskHandler encoder = codec;
      // A negative length skips the loop and returns an empty array.
      if (length >= 0) {
        // two hex digits per input byte, written in chunks of 36 input bytes
        byte[] chunk = new byte[72];
        while (length > 0) {
          int count = Math.min(36, length);
          int end = offset + count;
          int pos = 0;
          for (; offset < end; offset++) {
            byte value = data[offset];
            byte[] table = (byte[]) encoder.primary;
            // Masking with 0xff stops sign extension: byte -1 becomes 255, giving index 15, where
            // -1>>>4 would give a huge index. For 0xAB the digits are table[10] then table[11].
            chunk[pos++] = table[(value & 0xff) >>> 4];
            chunk[pos++] = table[value & 0xf];
          }
          os.write(chunk, 0, pos);
          length -= count;
          offset = end;
        }
      }
    }
    catch (final Exception inner) {
      CodecException error = new CodecException(Messages.appendMessage(inner, new StringBuilder("exception encoding Hex string: ")), 2);
      error.cause = inner;
      throw error;
    }

    return os.toByteArray();
  }
}
