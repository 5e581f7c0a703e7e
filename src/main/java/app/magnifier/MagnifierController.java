package app.magnifier;

import android.os.Build;
import android.view.View;
import android.widget.Magnifier;

/**
 * The loupe shown over a text selection handle while it is dragged (EditorController): it
 * magnifies the text around the handle so the user sees where the selection ends. The platform
 * magnifier draws it where it exists (Android 9 and later); on older systems nothing is drawn but
 * the state is kept the same way.
 *
 * <p>A drag starts it with {@link #suppressed} and {@link #active} cleared and one
 * {@link #show}; later moves follow the finger while it is active and not suppressed; lifting
 * the finger {@link #dismiss dismisses} it.
 */
public final class MagnifierController {
    /** The view whose content is magnified (the page view the editor draws on). */
    public final View view;
    /** Whether the loupe is showing. */
    public boolean active;
    /** Set to keep the loupe hidden for the rest of the drag. */
    public boolean suppressed;
    private Magnifier magnifier;

    public MagnifierController(View view) {
        this.view = view;
    }

    /** Shows the loupe centred on ({@code x}, {@code y}) in view coordinates, or moves it there. */
    public void show(float x, float y) {
        if (suppressed) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (magnifier == null) {
                magnifier = new Magnifier(view);
            }
            magnifier.show(x, y);
        }
        active = true;
    }

    /** Hides the loupe; the next drag shows it again. */
    public void dismiss() {
        if (magnifier != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            magnifier.dismiss();
        }
        active = false;
    }
}
