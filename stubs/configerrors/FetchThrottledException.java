// Stand-in for Firebase Remote Config's FirebaseRemoteConfigFetchThrottledException, which is not
// rebuilt here.
package configerrors;

/** A fetch refused because the app fetched too often; carries when it may fetch again. */
public class FetchThrottledException extends FetchException {
    public final long throttleEndTimeMillis;

    public FetchThrottledException(long throttleEndTimeMillis) {
        super("Fetch was throttled.");
        this.throttleEndTimeMillis = throttleEndTimeMillis;
    }
}
