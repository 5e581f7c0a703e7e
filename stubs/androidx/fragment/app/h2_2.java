// Stand-in for an obfuscated internal of the app's copy of AndroidX Fragment (h2_2): one
// operation of its special-effects controller, on one fragment.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class h2_2 {
    /** The fragment the operation is for. */
    public final OperationFragment c;

    public h2_2(Fragment fragment) {
        this.c = new OperationFragment(fragment);
    }

    /**
     * The operation's fragment, with the shared element callback Fragment keeps package-private;
     * this class sits in Fragment's package to read it.
     */
    public static final class OperationFragment {
        public final Fragment fragment;

        public OperationFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        /** The callback set with Fragment.setEnterSharedElementCallback, or null. */
        public SharedElementCallback getEnterTransitionCallback() {
            return fragment.getEnterTransitionCallback();
        }
    }
}
