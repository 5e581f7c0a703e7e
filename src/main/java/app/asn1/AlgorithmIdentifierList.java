/*
 * Wraps an ASN.1 sequence of algorithm entries and decodes its elements on demand through
 * AlgorithmEntry.getInstance2. The sequence field must be set before any method is called;
 * toASN1Primitive hands back that same sequence object.
 */
package app.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;

import org.bouncycastle.asn1.ASN1Primitive;

public final class AlgorithmIdentifierList extends ASN1Object {
    public ASN1Sequence sequence;

    @Override
    public final ASN1Primitive toASN1Primitive() {
        return sequence;
    }

    /**
     * Returns null for an empty sequence instead of throwing.
     */
    public final AlgorithmEntry getFirst() {
        ASN1Encodable[] elements = this.sequence.toArray();
        return elements.length == 0 ? null : AlgorithmEntry.getInstance2(elements[0]);
    }

    /**
     * Decodes every element afresh on each call, so the returned array is new each time.
     */
    public final AlgorithmEntry[] getAll() {
        ASN1Encodable[] elements = this.sequence.toArray();
        int count = elements.length;
        AlgorithmEntry[] items = new AlgorithmEntry[count];
        for (int i = 0; i != count; i++) {
            items[i] = AlgorithmEntry.getInstance2(elements[i]);
        }

        return items;
    }
}
