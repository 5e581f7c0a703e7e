package paths;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.GeneralSecurityException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import cryptohelper.CryptoFactory;

/**
 * A CryptoFactory bound to one security provider, named by the string it was built with: every
 * engine it makes comes from that provider, so a missing provider fails the call rather than
 * falling back to another one.
 */
public final class PathHolder implements CryptoFactory {

    private final String providerName;

    /** @param providerName the registered name of the provider, e.g. "BC". */
    public PathHolder(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public Cipher createCipher(String algorithm) throws GeneralSecurityException {
        return Cipher.getInstance(algorithm, providerName);
    }

    @Override
    public KeyAgreement createKeyAgreement(String algorithm) throws GeneralSecurityException {
        return KeyAgreement.getInstance(algorithm, providerName);
    }

    @Override
    public Signature createSignature(String algorithm) throws GeneralSecurityException {
        return Signature.getInstance(algorithm, providerName);
    }

    @Override
    public KeyFactory createKeyFactory(String algorithm) throws GeneralSecurityException {
        return KeyFactory.getInstance(algorithm, providerName);
    }

    @Override
    public AlgorithmParameters createAlgorithmParameters(String algorithm) throws GeneralSecurityException {
        return AlgorithmParameters.getInstance(algorithm, providerName);
    }
}
