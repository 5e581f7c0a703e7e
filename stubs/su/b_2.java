// Stand-in for an obfuscated part of the IAB Open Measurement SDK (su.b_2), which is not served:
// where the SDK keeps the UiModeManager it reads the device type from.
package su;

import android.app.UiModeManager;

public final class b_2 {
    /** The UiModeManager of the app, set when the SDK is activated; null before. */
    public static UiModeManager c;

    private b_2() {
    }
}
