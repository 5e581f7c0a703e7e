// Stand-in for Firebase platform-info's LibraryVersion, which is not rebuilt here.
package platforminfo;

/** One "name/version" entry of the user-agent Firebase reports, e.g. "android-target-sdk/34". */
public final class SupportKey {
    public final String libraryName;
    public final String version;

    public SupportKey(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
