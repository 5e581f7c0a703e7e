// Stand-in for an obfuscated SDK-internal type (s3.a_2), which is not rebuilt here: the marker
// object a name reader compares against; nothing reads its members.
package s3;

public final class a_2 {
    public static final Object a = new Object();

    private a_2() {
    }
}
