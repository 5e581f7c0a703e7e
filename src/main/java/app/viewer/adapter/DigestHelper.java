package app.viewer.adapter;

import java.security.GeneralSecurityException;

import algorithms.HashInput;

/** Sets up the digest for an algorithm; ViewerActionHandler wraps what it returns. */
public interface DigestHelper {
    /** The digest for {@code algorithm}; throws when the platform cannot provide it. */
    Object createDigest(HashInput algorithm) throws GeneralSecurityException;
}
