// Stand-in for an obfuscated internal of the app's copy of AndroidX Fragment (a2_2): its
// FragmentTransitionImpl, the framework or support transition backend. The copy is not rebuilt
// here; app.common.DispatchTask only reads which backend is in use.
package androidx.fragment.app;

/** A transition backend; no member is called. */
public abstract class a2_2 {
}
