// Stand-in for Firebase Remote Config's FirebaseRemoteConfigClientException, which is not rebuilt
// here.
package configerrors;

/** A fetch failed on the device before reaching the backend (e.g. no installation id or token). */
public class FetchClientException extends FetchException {
    public FetchClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
