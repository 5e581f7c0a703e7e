// Stand-in for an obfuscated internal of the app's copy of AndroidX Fragment (v1_2): its
// FragmentTransition helper, which holds the framework transition backend.
package androidx.fragment.app;

public final class v1_2 {
    /** The framework transition backend; this build has none of the copy's backends, so null. */
    public static final a2_2 a = null;

    private v1_2() {
    }
}
