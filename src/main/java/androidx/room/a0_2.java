package androidx.room;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;

import app.pdf.errors.PdfException;

/**
 * The certificate signer that AnnotationEditor.loadPkcs12Signer builds from a PKCS#12 entry and
 * PdfSigner.sign uses: it turns the bytes a PDF signature covers into a detached CMS SignedData
 * (the adbe.pkcs7.detached form), signed with SHA-256 and carrying the whole certificate chain.
 */
public final class a0_2 {
    private static final ASN1ObjectIdentifier SIGNED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    private static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
    private static final ASN1ObjectIdentifier SHA256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    private static final ASN1ObjectIdentifier RSA = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
    private static final ASN1ObjectIdentifier ECDSA_SHA256 = new ASN1ObjectIdentifier("1.2.840.10045.4.3.2");
    private static final ASN1ObjectIdentifier CONTENT_TYPE = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3");
    private static final ASN1ObjectIdentifier MESSAGE_DIGEST = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
    private static final ASN1ObjectIdentifier SIGNING_TIME = new ASN1ObjectIdentifier("1.2.840.113549.1.9.5");

    public final PrivateKey a;
    /**
     * Bytes to reserve in the PDF for the CMS blob: the encoded chain plus 4 KB for the signature,
     * attributes and ASN.1 framing. PdfSigner uses it when it is larger than its default 16384.
     */
    public final int b;
    public final X509Certificate c;
    public final List<X509Certificate> d;

    public a0_2(PrivateKey key, X509Certificate leaf, List<X509Certificate> chain) {
        this.a = key;
        this.c = leaf;
        this.d = chain;
        int size = 4096;
        for (X509Certificate certificate : chain) {
            try {
                size += certificate.getEncoded().length;
            } catch (Exception e) {
                // An unencodable certificate fails later, in G, with a clear error.
            }
        }
        this.b = size;
    }

    /**
     * Signs content (the PDF's byte ranges) and returns the DER ContentInfo. The signed attributes
     * hold the content type, the SHA-256 of content and the signing time; the signature covers
     * their DER SET encoding, as CMS requires. RSA and EC keys are supported.
     */
    public byte[] G(byte[] content) throws PdfException {
        try {
            boolean ec = "EC".equalsIgnoreCase(a.getAlgorithm()) || "ECDSA".equalsIgnoreCase(a.getAlgorithm());
            DERSequence digestAlgorithm = new DERSequence(new ASN1Encodable[]{SHA256, DERNull.INSTANCE});
            DERSequence signatureAlgorithm = ec
                    ? new DERSequence(ECDSA_SHA256)
                    : new DERSequence(new ASN1Encodable[]{RSA, DERNull.INSTANCE});

            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new DERSequence(new ASN1Encodable[]{CONTENT_TYPE, new DERSet(DATA)}));
            attributes.add(new DERSequence(new ASN1Encodable[]{SIGNING_TIME, new DERSet(new DERUTCTime(new Date()))}));
            attributes.add(new DERSequence(new ASN1Encodable[]{MESSAGE_DIGEST, new DERSet(new DEROctetString(digest))}));
            DERSet signedAttributes = new DERSet(attributes);

            Signature signature = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            signature.initSign(a);
            signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
            byte[] signatureBytes = signature.sign();

            ASN1EncodableVector issuerAndSerial = new ASN1EncodableVector();
            issuerAndSerial.add(ASN1Primitive.fromByteArray(c.getIssuerX500Principal().getEncoded()));
            issuerAndSerial.add(new ASN1Integer(c.getSerialNumber()));

            ASN1EncodableVector signerInfo = new ASN1EncodableVector();
            signerInfo.add(new ASN1Integer(1));
            signerInfo.add(new DERSequence(issuerAndSerial));
            signerInfo.add(digestAlgorithm);
            signerInfo.add(new DERTaggedObject(false, 0, signedAttributes));
            signerInfo.add(signatureAlgorithm);
            signerInfo.add(new DEROctetString(signatureBytes));

            ASN1EncodableVector certificates = new ASN1EncodableVector();
            for (X509Certificate certificate : d) {
                certificates.add(ASN1Primitive.fromByteArray(certificate.getEncoded()));
            }

            ASN1EncodableVector signedData = new ASN1EncodableVector();
            signedData.add(new ASN1Integer(1));
            signedData.add(new DERSet(digestAlgorithm));
            // Detached: the encapsulated content names the data type but carries no content.
            signedData.add(new DERSequence(DATA));
            signedData.add(new DERTaggedObject(false, 0, new DERSet(certificates)));
            signedData.add(new DERSet(new DERSequence(signerInfo)));

            ASN1EncodableVector contentInfo = new ASN1EncodableVector();
            contentInfo.add(SIGNED_DATA);
            contentInfo.add(new DERTaggedObject(true, 0, new DERSequence(signedData)));
            return new DERSequence(contentInfo).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PdfException("could not build the CMS signature: " + e.getMessage(), e);
        }
    }
}
