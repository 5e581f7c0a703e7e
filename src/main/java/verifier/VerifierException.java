package verifier;

/** Failure to set up or run a signature check (no algorithm, bad key). */
public class VerifierException extends RuntimeException {
    public VerifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
