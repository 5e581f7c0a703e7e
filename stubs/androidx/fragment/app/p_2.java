// Stand-in for an obfuscated internal of the app's copy of AndroidX Fragment (p_2): the shared
// element transition step of its special-effects controller. Only the field DispatchTask reads.
package androidx.fragment.app;

public class p_2 {
    /** True when the fragments are being popped off the back stack. */
    public final boolean o;

    public p_2(boolean isPop) {
        this.o = isPop;
    }
}
