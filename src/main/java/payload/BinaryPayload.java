/*
 * Builds a Payload flagged true with a MIME type, keeping ByteUtils.copy of the bytes.
 */
package payload;

import content.Payload;
import util.ByteUtils;

public final class BinaryPayload extends Payload {

  public final byte[] data;

  public BinaryPayload(byte[] raw, String mime) {
    super(true, mime);
    data = ByteUtils.copy(raw);
  }
}
