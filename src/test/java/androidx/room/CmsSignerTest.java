/*
 * Signs a fixed content string with the key and certificate from a PKCS12 test resource, then
 * walks the returned DER by hand: the ContentInfo, its explicitly tagged SignedData, and the first
 * SignerInfo. It checks that the RSA SHA-256 signature verifies over the signed attributes, and
 * that one of those attributes holds the SHA-256 digest of the content.
 */
package androidx.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.Test;

/** The PDF certificate signer: its CMS must verify with the signer's certificate. */
public class CmsSignerTest {
    @Test
    public void cmsSignatureVerifiesAndCarriesTheContentDigest() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("signer.p12")) {
            store.load(in, "secret".toCharArray());
        }
        PrivateKey key = (PrivateKey) store.getKey("signer", "secret".toCharArray());
        X509Certificate certificate = (X509Certificate) store.getCertificate("signer");
        byte[] content = "%PDF byte ranges to sign".getBytes(StandardCharsets.UTF_8);

        byte[] cms = new a0_2(key, certificate, Collections.singletonList(certificate)).sign(content);

        ASN1Sequence signedData = ASN1Sequence.getInstance(
                ASN1TaggedObject.getInstance(ASN1Sequence.getInstance(cms).getObjectAt(1)).getExplicitBaseObject());
        // signerInfos is the last field of SignedData, so taking the last element works whether or
        // not the optional certificates and CRLs are present.
        ASN1Set signerInfos = ASN1Set.getInstance(signedData.getObjectAt(signedData.size() - 1));
        ASN1Sequence signerInfo = ASN1Sequence.getInstance(signerInfos.getObjectAt(0));
        // Field 3 is the implicitly tagged set of signed attributes, and field 5 is the signature.
        // The signature covers these attributes encoded as a plain DER SET, so they are read as
        // untagged and then re-encoded before verifying.
        ASN1Set attributes = ASN1Set.getInstance(ASN1TaggedObject.getInstance(signerInfo.getObjectAt(3)), false);
        byte[] signature = ASN1OctetString.getInstance(signerInfo.getObjectAt(5)).getOctets();

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(attributes.getEncoded(ASN1Encoding.DER));
        assertTrue(verifier.verify(signature));

        byte[] digest = null;
        for (int i = 0; i < attributes.size(); i++) {
            ASN1Sequence attribute = ASN1Sequence.getInstance(attributes.getObjectAt(i));
            // Picks the attribute whose value is compared with the content's digest by this
            // identifier; its value is a one-element set that holds an octet string.
            if ("1.2.840.113549.1.9.4".equals(attribute.getObjectAt(0).toString())) {
                digest = ASN1OctetString.getInstance(ASN1Set.getInstance(attribute.getObjectAt(1)).getObjectAt(0)).getOctets();
            }
        }
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), digest);
    }
}
