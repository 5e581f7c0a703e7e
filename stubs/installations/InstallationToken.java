// Stand-in for Firebase Installations' InstallationTokenResult, which is not rebuilt here: the auth
// token a Remote Config fetch sends. Firebase Installations never issues one in this build.
package installations;

public final class InstallationToken {
    private final String token;

    public InstallationToken(String token) {
        this.token = token;
    }

    /** The auth token. */
    public String getToken() {
        return token;
    }
}
