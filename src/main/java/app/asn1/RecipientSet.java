/*
 * Holds a list of algorithm-identifier lists built from an ASN.1 sequence, together with a ready
 * encoding and a lazily cached hash. The constructor wraps each element that is not already an
 * AlgorithmIdentifierList. equals compares encodings first and then falls back to
 * Connectivity.namesEqual. toString is delegated to the Connectivity params.
 */
package app.asn1;

import asnstyle.TypeId;

import asn.AsnDerSequence;
import org.bouncycastle.asn1.ASN1Encodable;
import asn.AsnHolder;
import org.bouncycastle.asn1.ASN1Object;
import asn.AsnSequence;
import asn.AsnSequenceOf;

import connectivity.Connectivity;

import hashing.HashUtil;

import app.util4.AppUtils;

import org.bouncycastle.asn1.ASN1Primitive;

public final class RecipientSet extends ASN1Object implements AsnHolder {
  public static final TypeId DEFAULT_TYPE = TypeId.INSTANCE;
  public Connectivity params;
  public AlgorithmIdentifierList[] items;
  public boolean hashed;
  public int cachedHash;
  public AsnDerSequence encoding;

  /**
   * A null argument gives null rather than an exception; other values are wrapped with
   * DEFAULT_TYPE as params.
   */
  public static RecipientSet getInstance(Object obj) {
    if (obj instanceof RecipientSet) {
      return (RecipientSet) obj;
    } else {
      return obj != null ? new RecipientSet(DEFAULT_TYPE, AsnSequence.from(obj)) : null;
    }
  }

  public RecipientSet(Connectivity params, AsnSequence seq) {
    int numObjs = seq.size();
    this.params = params;
    this.items = new AlgorithmIdentifierList[numObjs];

    // Stays true only while every item is the very object taken from seq. A single wrapped element
    // makes it false.
    boolean isHeterogeneous = true;
    for (int i = 0; i < numObjs; ++i) {
      ASN1Encodable obj = seq.elementAt(i);
      AlgorithmIdentifierList item;
      if (obj instanceof AlgorithmIdentifierList) {
        item = (AlgorithmIdentifierList) obj;
      } else if (obj != null) {
        AsnSequenceOf seq1 = AsnSequenceOf.from(obj);
        item = new AlgorithmIdentifierList();
        item.sequence = seq1;
      } else {
        item = null;
      }

      isHeterogeneous &= item == obj;
      this.items[i] = item;
    }

    // When nothing was wrapped, the input's own DER form is reused; otherwise a new DER sequence
    // is built from the wrapped items.
    this.encoding = isHeterogeneous ? (AsnDerSequence) seq.toDerSequence() : new AsnDerSequence(this.items);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof RecipientSet) && !(o instanceof AsnSequence)) {
      return false;
    } else {
      // o is cast only after the type check, so any RecipientSet or AsnSequence can be encoded for
      // comparison.
      ASN1Primitive asn1Object = ((ASN1Encodable) o).toASN1Primitive();
      if (this.encoding.asn1Equals(asn1Object)) {
        return true;
      } else {
        try {
          // Any exception from the conversion or the name comparison counts as not equal.
          return Connectivity.namesEqual(this, getInstance(o));
        } catch (Exception e) {
          return false;
        }
      }
    }
  }

  @Override
  public final int hashCode() {
    // hashed is set before the loop, so later calls return cachedHash without recomputing.
    if (this.hashed) {
      return this.cachedHash;
    } else {
      this.hashed = true;
      AlgorithmIdentifierList[] copy = this.items.clone();

      int hash = 0;
      for (int i = 0; i != copy.length; ++i) {
        AlgorithmIdentifierList item = copy[i];
        if (item.sequence.elements.length > 1) {
          AlgorithmEntry[] entries = item.getAll();
          for (int j = 0; j != entries.length; ++j) {
            // XOR makes the hash independent of entry order, but two identical entries cancel out.
            // For example, A then A hashes like no entries at all.
            hash = hash ^ HashUtil.hashOf(entries[j].algorithm.getId()) ^ AppUtils.canonicalDn(entries[j].parameters).hashCode();
          }
        } else {
          hash = hash ^ HashUtil.hashOf(item.getFirst().algorithm.getId()) ^ AppUtils.canonicalDn(copy[i].getFirst().parameters).hashCode();
        }
      }

      this.cachedHash = hash;
      return hash;
    }
  }

  @Override
  public final ASN1Primitive toASN1Primitive() {
    return this.encoding;
  }

  @Override
  public final String toString() {
    return this.params.format(this);
  }

  public RecipientSet() {
  }
}
