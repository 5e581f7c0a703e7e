/*
 * Immutable Set-Cookie style record: a cookie name, an optional value and an ordered array of
 * attribute pairs. equals, hashCode and toString all walk the attributes in array order, so two
 * headers holding the same attributes in a different order are unequal and hash differently.
 * toString joins the parts as name=value; attr; attr.
 */
package app.cookie;

public final class SetCookieHeader implements Cloneable {
  public final String name;
  public final String value;
  public final NameValuePair[] attributes;

  public SetCookieHeader(String name, String value, NameValuePair[] attributes) {
    this.name = name;
    this.value = value;
    // A null array is replaced by an empty one, so hashCode and toString can loop without a check;
    // a non-null array is stored as given, so later changes the caller makes to it show through.
    if (attributes != null) {
      this.attributes = attributes;
    } else {
      this.attributes = new NameValuePair[0];
    }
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
    if (!(object instanceof SetCookieHeader)) {
      return false;
    }
    SetCookieHeader setCookieHeader = (SetCookieHeader) object;
    if (!this.name.equals(setCookieHeader.name)) {
      return false;
    }
    String ownValue = this.value;
    String otherValue = setCookieHeader.value;
    if (ownValue == null ? otherValue != null : !ownValue.equals(otherValue)) {
      return false;
    }
    NameValuePair[] ownAttributes = this.attributes;
    NameValuePair[] otherAttributes = setCookieHeader.attributes;
    if (ownAttributes == null) {
      return otherAttributes == null;
    }
    // The lengths must match before the element walk; elements are then compared pairwise by
    // position, and a null element equals only another null.
    if (otherAttributes == null || ownAttributes.length != otherAttributes.length) {
      return false;
    }
    for (int i = 0; i < ownAttributes.length; i++) {
      NameValuePair ownAttribute = ownAttributes[i];
      NameValuePair otherAttribute = otherAttributes[i];
      if (ownAttribute == null ? otherAttribute != null : !ownAttribute.equals(otherAttribute)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Starts from the same two-field hash that NameValuePair uses, then folds in each attribute's
    // hashCode in order, with a null attribute adding 0.
    int hash = CookieUtil.combineHash(CookieUtil.combineHash(17, this.name), this.value);
    int i = 0;
    while (true) {
      NameValuePair[] attributes = this.attributes;
      if (i >= attributes.length) {
        return hash;
      }
      hash = CookieUtil.combineHash(hash, attributes[i]);
      i++;
    }
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder(64);
    sb.append(this.name);
    String value = this.value;
    if (value != null) {
      sb.append("=");
      sb.append(value);
    }
    int i = 0;
    while (true) {
      NameValuePair[] attributes = this.attributes;
      if (i >= attributes.length) {
        return sb.toString();
      }
      // Each attribute is prefixed by "; " and rendered by NameValuePair.toString, giving for
      // example id=7; Path=/; Secure.
      sb.append("; ");
      sb.append(attributes[i]);
      i++;
    }
  }
}
