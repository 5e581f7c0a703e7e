/*
 * Builds a Payload flagged false with a MIME type, keeping ByteUtils.copy of the bytes.
 */
package payload;

import content.Payload;
import util.ByteUtils;

public final class TextPayload extends Payload {

  public final byte[] data;

  public TextPayload(byte[] raw, String mime) {
    super(false, mime);
    data = ByteUtils.copy(raw);
  }
}
