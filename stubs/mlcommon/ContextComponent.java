// Stand-in for ML Kit common's application-context component (MlKitContext) (not served by a public repository): only the members the project calls.
package mlcommon;

import android.content.Context;

/** Carries the application context to the ML Kit components that need it. */
public class ContextComponent {
    public final Context context;

    public ContextComponent(Context context) {
        this.context = context;
    }
}
