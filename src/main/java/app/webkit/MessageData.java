/*
 * Message payload tagged by type, 0 for text and 1 for binary, from which only the text form can
 * be read back.
 */
package app.webkit;

import java.util.Objects;

public final class MessageData {
  public final String stringData;
  public final int type;

  public MessageData(String data) {
    this.stringData = data;
    this.type = 0;
  }

  public MessageData(byte[] bytes) {
    Objects.requireNonNull(bytes);
    this.stringData = null;
    this.type = 1;
  }

  public final String getString() {
    int i = this.type;
    if (i == 0) {
      return this.stringData;
    }
    // Reading a binary message fails: for type 1 the message reads "ArrayBuffer expected, but got
    // String".
    throw new IllegalStateException(
        "Wrong data accessor type detected. "
            + (i != 0 ? i != 1 ? "Unknown" : "ArrayBuffer" : "String")
            + " expected, but got "
            + "String");
  }
}
