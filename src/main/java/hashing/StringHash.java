package hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short, stable keys made from long strings (file paths, document URIs), for use as preference
 * keys where the string itself would be too long or hold characters a key should not carry.
 */
public final class StringHash {
    private StringHash() {
    }

    /**
     * "r" followed by the first 16 hex digits of the string's SHA-256. The same string always
     * gives the same key, so the side that writes entries and the side that clears them agree,
     * e.g. {@code hashKey("/sdcard/a.pdf")} is the same on every run.
     */
    public static String hashKey(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder("r");
            for (int i = 0; i < 8; i++) {
                out.append(String.format("%02x", digest[i] & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has SHA-256; the fallback keeps the key stable all the same.
            return "r" + Integer.toHexString(value.hashCode());
        }
    }
}
