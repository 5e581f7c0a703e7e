package verifier;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

import cryptohelper.CryptoFactory;

/**
 * Finds the JCA Signature engine for a signature algorithm given as an ASN.1 AlgorithmIdentifier,
 * made by the CryptoFactory it was built with (so by the provider that factory stands for).
 */
public final class SignatureLookup {

    private static final DefaultAlgorithmNameFinder NAMES = new DefaultAlgorithmNameFinder();

    private final CryptoFactory factory;

    public SignatureLookup(CryptoFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns an uninitialised Signature for the algorithm of signed. The JCA name is tried first
     * (e.g. 1.2.840.113549.1.1.11 gives "SHA256WITHRSA"); a provider that only knows the dotted
     * OID gets that instead.
     */
    public Signature lookup(AlgorithmIdentifier signed) throws GeneralSecurityException {
        String oid = signed.getAlgorithm().getId();
        String name = NAMES.getAlgorithmName(signed.getAlgorithm());
        try {
            return factory.createSignature(name);
        } catch (NoSuchAlgorithmException e) {
            if (name.equals(oid)) {
                throw e;
            }
            return factory.createSignature(oid);
        }
    }
}
