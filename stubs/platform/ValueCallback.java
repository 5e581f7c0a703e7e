// Stand-in for Firebase platform-info's LibraryVersionComponent.VersionExtractor (the extractors
// FirebaseCommonRegistrar registers), which is not rebuilt here.
package platform;

/**
 * Which app value a library-version component reports, told apart by {@link #type}: 14 the
 * target SDK, 15 the minimum SDK, 16 the device form factor, any other the installer package.
 */
public final class ValueCallback {
    public final int type;

    public ValueCallback(int type) {
        this.type = type;
    }
}
