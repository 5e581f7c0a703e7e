// Stand-in for the drawing of android.widget.Magnifier: its popup is a surface drawn by the native
// render thread, which the JVM host lacks (the surface it makes is null, so show's posted work and
// dismiss fail). Under Robolectric this shadow shows and dismisses it without drawing anything.
// Register it: shadows=nativestub.magnifier.ShadowMagnifier (robolectric.properties).
package nativestub.magnifier;

import android.widget.Magnifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A magnifier that is shown and dismissed without a surface. */
@Implements(Magnifier.class)
public class ShadowMagnifier {
    /** Shows the magnifier over the source point (x, y); nothing is drawn on this host. */
    @Implementation
    protected void show(float x, float y) {
    }

    /** Hides the magnifier. */
    @Implementation
    protected void dismiss() {
    }
}
