/*
 * Base dialog whose window fills the screen edge to edge. The constructor drops the title bar.
 * onStart runs on each show and resizes and clears the window, applies the shared edge-to-edge
 * setup, and installs an insets listener on the content frame.
 */
package chrome;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.EdgeToEdgeInsetsListener;
import androidx.core.view.ViewCompat;


import java.util.WeakHashMap;

public abstract class EdgeToEdgeDialog extends Dialog {

    public EdgeToEdgeDialog(Context context) {
        super(context);
        // No title bar: the window is drawn edge to edge.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Small layout helper for the sheet rows in subclasses. */
    public final int dpToPx(float dp) {
        // Rounds through UiUtils, e.g. 16 dp at density 2.0 gives (int)(32 + 0.5) = 32 px.
        return UiUtils.dpToPx(getContext(), dp);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window == null) return;
        // A full-size transparent window with no dimming, so only the dialog's own views are drawn
        // over what lies behind.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        UiUtils.makeEdgeToEdge(window);
        View decor = window.getDecorView();
        // The compat controller picks its implementation by API level itself.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        // Non-light appearance on both bars, so their icons are drawn light.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);

        View content = window.findViewById(android.R.id.content);
        if (content != null) {
            EdgeToEdgeInsetsListener listener = new EdgeToEdgeInsetsListener(2);
            ViewCompat.setOnApplyWindowInsetsListener(content, listener);
        }
    }
}
