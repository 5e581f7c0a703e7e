/*
 * Keeps the nesting state shared by concrete JSON readers. Three parallel arrays, indexed by
 * depth, hold each open scope's kind, field name and array index, and stackSize says how many of
 * those slots are in use. Subclasses implement the token methods and call push as they enter
 * nested values. getPath turns the current state into a path string, which push and fail add to
 * their error messages.
 */
package json;

import androidx.datastore.preferences.protobuf.ReadWriteException;

import app.io.TransferException;

import app.support2.MultiHolder;

import java.io.Closeable;
import java.util.Arrays;

/**
 * JSON を読み取るリーダーの基底クラス。
 * スコープのスタックと現在のパスを管理する。
 */
public abstract class JsonReader2 implements Closeable {

  /**
   * スコープのスタック
   */
  public int[] scopes;

  /**
   * フィールド名に対応するパス要素
   */
  public String[] pathNames;

  /**
   * 配列要素に対応しているインデックス
   */
  public int[] pathIndices;

  /* stack サイズの変更 */
  public final void push(int newTop) {
    // Writes the new scope kind at the current depth and then raises stackSize. Only the kind is
    // set, not a name or index for the new level.
    int stackSize = this.stackSize;
    if(stackSize == scopes.length) {
      // The limit is checked before growing, so a full stack already holding 256 entries throws
      // instead of doubling again.
      if(stackSize == 256) {
        throw new ReadWriteException("Nesting too deep at " + getPath(), 8);
      }
      // All three arrays are doubled together so they stay indexed by the same depth.
      scopes = Arrays.copyOf(scopes, scopes.length * 2);
      pathNames = Arrays.copyOf(pathNames, pathNames.length * 2);
      pathIndices = Arrays.copyOf(pathIndices, pathIndices.length * 2);
    }
    scopes[this.stackSize++] = newTop;
  }

  /**
   * 指定されたメッセージ、パスの情報を持つJSON解析エラー例外を生成して送出する。
   *
   * @param message 例外メッセージ
   */
  public final void fail(String message) throws TransferException {
    // Appends the reader's location to the message, e.g. "Expected a name" with the path $.a
    // becomes "Expected a name at path $.a".
    throw new TransferException(message + " at path " + getPath());
  }

  public abstract boolean hasNext();

  public abstract void beginArray();
  public abstract void endArray();
  public abstract void beginObject();
  public abstract void endObject();
  public abstract void skipValue();
  public abstract String nextString();
  public abstract int nextInt();
  public abstract boolean nextBoolean();

  public abstract double nextDouble();
  public abstract int peek();
  public abstract void promoteNameToValue();

  /** スタックの深さ */
  public int stackSize;

  public abstract int selectName(MultiHolder names);

  public final String getPath() {
    int stackSize = this.stackSize;
    int[] scopes = this.scopes;
    String[] pathNames = this.pathNames;
    int[] pathIndices = this.pathIndices;
    StringBuilder result = new StringBuilder();
    result.append('$');
    // Walks from the outermost scope inward. Kinds 1 and 2 add a bracketed index, kinds 3 to 5 add
    // a dot and the name if one is set, and other kinds add nothing. Example: scopes [1, 3] with
    // pathIndices[0] = 2 and pathNames[1] = "id" gives "$[2].id"; with a null name it gives
    // "$[2].".
    for(int i = 0; i < stackSize; i++) {
      switch(scopes[i]) {
      case 1:   // 配列スコープ
      case 2: { // 配列スコープ
        result.append('[').append(pathIndices[i]).append(']');
      } break;
      case 3:   // オブジェクトスコープ
      case 4:   // オブジェクトスコープ
      case 5: { // オブジェクトスコープ
        result.append('.');
        if(pathNames[i] != null) {
          result.append(pathNames[i]);
        }
      } break;
      }
    }
    return result.toString();
  }

  /* 以下、特殊文字 */
  /** 特殊文字変換表 **/
  public static final String[] REPLACEMENT_CHARS = new String[128];
  static {
    for(int i = 0; i <= 0x1f; i++) {
      REPLACEMENT_CHARS[i] = String.format("\\u%04x", (int)i);
    }
    REPLACEMENT_CHARS['"'] = "\\\"";
    REPLACEMENT_CHARS['\\'] = "\\\\";
    REPLACEMENT_CHARS['\t'] = "\\t";
    REPLACEMENT_CHARS['\b'] = "\\b";
    REPLACEMENT_CHARS['\n'] = "\\n";
    REPLACEMENT_CHARS['\r'] = "\\r";
    REPLACEMENT_CHARS['\f'] = "\\f";
  }
}
