// Stand-in for the IAB Open Measurement SDK's device info (its device category and the UI mode
// service it keeps once activated; internal to the SDK): only what app.support.MultiTaskHelper's
// no-output-device report reads. The app never activates the SDK, so no UI mode service is held.
package output;

import android.app.UiModeManager;

public final class OutputDevice {
    private OutputDevice() {
    }

    /** The int form (1-based) of the connected-TV device category. */
    public static final int tvDevice = 1;

    /** The UI mode service, set when the SDK is activated; null before. */
    public static UiModeManager uiModeManager;
}
