/*
 * Formats and parses cookie name/value pairs. appendCookie writes one pair into a StringBuilder,
 * quoting and escaping the value when needed. parseCookie reads one pair from a character buffer
 * between two cursor positions, splitting on '=' and on the shared separators ';' and ','.
 * combineHash and isWhitespace are helpers for the parser and for the hashCode methods of the pair
 * classes.
 */
package app.cookie;

import androidx.core.view.w_2;

import app.text.CharArrayBuffer;

public abstract class CookieUtil {
  /**
   * Both parsing loops read exactly two entries, so this array must keep a length of two; it is
   * public and mutable, so writing to it changes parsing everywhere.
   */
  public static final char[] separators = {';', ','};

  public static void appendCookie(StringBuilder sb, NameValuePair cookie, boolean quote) {
    sb.append(cookie.name);
    String value = cookie.value;
    if (value != null) {
      sb.append('=');
      if (!quote) {
        String specials = " ;,:@()<>\\\"/[]?={}\t";
        // When quote starts false, the value is quoted if any of its characters is in the specials
        // set, and the loop stops at the first hit; for example the value a b is written as
        // name="a b" while abc stays bare.
        for (int i = 0; i < value.length() && !quote; i++) {
          if (specials.indexOf(value.charAt(i)) >= 0) {
            quote = true;
          } else {
            quote = false;
          }
        }
      }
      if (quote) {
        sb.append('\"');
      }
      for (int i = 0; i < value.length(); i++) {
        char ch = value.charAt(i);
        // Double quotes and backslashes are escaped with a backslash whether or not the value is
        // quoted, so the value a"b comes out as a\"b.
        if ("\"\\".indexOf(ch) >= 0) {
          sb.append('\\');
        }
        sb.append(ch);
      }
      if (quote) {
        sb.append('\"');
      }
    }
  }

  /**
   * This is a multiply-by-37 hash step in which null contributes 0; for example combineHash(17,
   * null) is 17 * 37 = 629.
   */
  public static int combineHash(int i, Object obj) {
    return (i * 37) + (obj != null ? obj.hashCode() : 0);
  }

  public static boolean isWhitespace(char ch) {
    if (ch != ' ') {
      if (ch != '\t') {
        if (ch != '\n') {
          if (ch != '\r') {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Scans from the cursor's c index up to, but not including, its b index, then passes the index
   * just past the consumed text to b(int). A name with no '=' yields a null value. The name is
   * never trimmed, while the value loses surrounding whitespace and one pair of enclosing quotes
   * but keeps backslash escapes. For a=1; b the name is a, the value is 1 and 4 is passed on, just
   * after the ';'.
   */
  public static NameValuePair parseCookie(CharArrayBuffer charArrayBuffer, w_2 parserCursor) {
    String name;
    boolean terminated;
    int start = parserCursor.c;
    int upper = parserCursor.b;
    char[] separatorChars = separators;
    int pos = start;
    // Scan the name up to '=', a separator or the end of the range
    nameScan:
    while (true) {
      if (pos < upper) {
        char ch = charArrayBuffer.buffer[pos];
        if (ch != '=') {
          for (int j = 0; j < 2; j++) {
            if (ch == separatorChars[j]) {
              terminated = true;
              break nameScan;
            }
          }
          pos++;
          continue;
        }
      }
      terminated = false;
      break;
    }
    // Reaching the end means no '=' was found, so the whole range is the name; otherwise pos steps
    // over the '=' or separator that stopped the scan.
    if (pos == upper) {
      name = charArrayBuffer.substring(start, upper);
      terminated = true;
    } else {
      name = charArrayBuffer.substring(start, pos);
      pos++;
    }
    // A separator or the end of the range before any '=' gives a pair with no value, as for the
    // text secure; in a header.
    if (terminated) {
      parserCursor.b(pos);
      return new NameValuePair(name, null);
    }
    // Scan the value, honouring quotes and backslash escapes inside quotes
    int valueEnd = pos;
    // escaped is set only for a backslash inside quotes and clears after the next character, so an
    // escaped quote does not toggle quoted; separators count only outside quotes, which keeps
    // x="a;b" as the single value a;b.
    boolean escaped = false;
    boolean quoted = false;
    valueScan:
    for (; valueEnd < upper; valueEnd++) {
      char ch = charArrayBuffer.buffer[valueEnd];
      if (ch == '\"' && !escaped) {
        quoted = !quoted;
      }
      if (!quoted && !escaped) {
        for (int j = 0; j < 2; j++) {
          if (ch == separatorChars[j]) {
            terminated = true;
            break valueScan;
          }
        }
      }
      if (escaped) {
        escaped = false;
      } else {
        escaped = quoted && ch == '\\';
      }
    }
    // Whitespace is trimmed from both ends before the quote check, so a quoted value padded with
    // spaces still loses its quotes.
    while (pos < valueEnd && isWhitespace(charArrayBuffer.buffer[pos])) {
      pos++;
    }
    int end = valueEnd;
    while (end > pos && isWhitespace(charArrayBuffer.buffer[end - 1])) {
      end--;
    }
    // Enclosing quotes are stripped only when both ends are quotes and at least two characters
    // remain, so a lone " is kept as the value.
    if (end - pos >= 2) {
      char[] chars = charArrayBuffer.buffer;
      if (chars[pos] == '\"' && chars[end - 1] == '\"') {
        pos++;
        end--;
      }
    }
    // These range checks throw IndexOutOfBoundsException before the String is built.
    if (pos < 0) {
      throw new IndexOutOfBoundsException();
    }
    if (end > charArrayBuffer.length) {
      throw new IndexOutOfBoundsException();
    }
    if (pos > end) {
      throw new IndexOutOfBoundsException();
    }
    String value = new String(charArrayBuffer.buffer, pos, end - pos);
    // b(int) gets the index after the separator when one ended the value, otherwise the end of the
    // range.
    parserCursor.b(terminated ? valueEnd + 1 : valueEnd);
    return new NameValuePair(name, value);
  }
}
