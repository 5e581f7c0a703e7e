// Not a stand-in: opens to app.support.MultiTaskHelper (type 4, a software keyboard controller)
// core's package-private SoftwareKeyboardControllerCompat(WindowInsetsController) constructor.
package androidx.core.view;

import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

public final class SoftwareKeyboardControllers {
    private SoftwareKeyboardControllers() {
    }

    /** The keyboard controller working through {@code controller} (API 30+). */
    @RequiresApi(30)
    public static SoftwareKeyboardControllerCompat of(WindowInsetsController controller) {
        return new SoftwareKeyboardControllerCompat(controller);
    }
}
