package digest;

/** Setting up a digest failed; the security exception that stopped it is the cause. */
public class DigestSetupException extends Exception {
    public DigestSetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
