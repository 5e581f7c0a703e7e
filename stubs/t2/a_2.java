// Stand-in for an obfuscated part of the IAB Open Measurement SDK (t2.a_2), which is not served:
// its device categories.
package t2;

public final class a_2 {
    /** The connected-TV category (UiModeManager mode type 4, television). */
    public static final int b = 1;
    /** The mobile category, used for every other mode type. */
    public static final int MOBILE = 2;

    private a_2() {
    }
}
