/*
 * Immutable name/value pair in which a null value means a bare name. Equality and hashing cover
 * both fields through CookieUtil.combineHash, and toString renders name=value without the quoting
 * that appendCookie applies.
 */
package app.cookie;

import java.io.Serializable;

public final class NameValuePair implements Cloneable, Serializable {
  public final String name;
  public final String value;

  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public final boolean equals(Object object) {
    if (object == null) {
      return false;
    }
    if (this == object) {
      return true;
    }
    if (!(object instanceof NameValuePair)) {
      return false;
    }
    NameValuePair nameValuePair = (NameValuePair) object;
    String otherValue = nameValuePair.value;
    // name is compared with equals on this side, so it must be non-null; the values match when
    // both are null or when they are equal.
    return this.name.equals(nameValuePair.name)
        && (this.value == otherValue || (this.value != null && this.value.equals(otherValue)));
  }

  @Override
  public final int hashCode() {
    // The hash is (17 * 37 + name hash) * 37 + value hash, and a null value adds 0.
    return CookieUtil.combineHash(CookieUtil.combineHash(17, this.name), this.value);
  }

  @Override
  public final String toString() {
    String name = this.name;
    String value = this.value;
    if (value == null) {
      return name;
    }
    StringBuilder sb = new StringBuilder(value.length() + name.length() + 1);
    sb.append(name);
    sb.append("=");
    sb.append(value);
    return sb.toString();
  }
}
