// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException, which is not rebuilt here.
package configerrors;

/** A Remote Config operation failed. */
public class FetchException extends Exception {
    public FetchException(String message) {
        super(message);
    }

    public FetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
