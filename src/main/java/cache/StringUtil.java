package cache;

import java.security.MessageDigest;

/**
 * Adds an option's value to a cache key digest, so entries made with different values of the
 * option get different keys. keyBytes is the option's own key.
 */
public interface StringUtil {
    void updateDigest(byte[] keyBytes, Object value, MessageDigest digest);
}
