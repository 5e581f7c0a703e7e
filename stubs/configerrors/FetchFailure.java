// Stand-in for Firebase Remote Config's FirebaseRemoteConfigServerException, which is not rebuilt
// here.
package configerrors;

/** The config server answered with an error status: the HTTP code, its message and a reason code. */
public class FetchFailure extends FetchException {
    public final int httpStatusCode;
    public final int code;

    public FetchFailure(int httpStatusCode, String message, int code) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.code = code;
    }
}
