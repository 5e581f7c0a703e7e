// Stand-in for Firebase platform-info's LibraryVersion (obfuscated as hg.a_2), which is not rebuilt here.
package hg;

/** A "name/version" entry of the Firebase user agent. */
public class a_2 {
    public final String name;
    public final String version;

    public a_2(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
