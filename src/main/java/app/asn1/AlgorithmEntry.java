/*
 * Pairs an object identifier with a parameters value: getInstance2 reads both from the first two
 * elements of an ASN.1 sequence, and toASN1Primitive writes them back as a DER sequence.
 */
package app.asn1;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public final class AlgorithmEntry extends ASN1Object {
    /**
     * Returns an existing instance unchanged. Anything else is read as a sequence whose first
     * element must already be an object identifier, or the cast fails.
     */
    public static AlgorithmEntry getInstance2(ASN1Encodable obj) {
        if (obj instanceof AlgorithmEntry) {
            return (AlgorithmEntry) obj;
        }
        if (obj == null) {
            throw new IllegalArgumentException("null value in getInstance()");
        }

        ASN1Sequence seq = ASN1Sequence.getInstance(obj);
        AlgorithmEntry id = new AlgorithmEntry();
        id.algorithm = (ASN1ObjectIdentifier) seq.getObjectAt(0);
        id.parameters = seq.getObjectAt(1);

        return id;
    }

    public ASN1ObjectIdentifier algorithm;
    public ASN1Encodable parameters;

    public AlgorithmEntry() {}

    @Override
    public final ASN1Primitive toASN1Primitive() {
        // Builds a new sequence on each call from the current field values.
        return new DERSequence(new ASN1Encodable[] {algorithm, parameters});
    }
}
