package callbacks;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import chrome.DismissListener;

/**
 * One small callback serving several screens, told apart by {@link #kind}:
 * <ul>
 * <li>13: the premium screen's insets listener: the root view is padded by the system bars, so
 * the edge-to-edge screen keeps its buttons clear of the status and navigation bars.</li>
 * <li>18: the dismiss listener of the font pack sheet; the sheet's own task already refreshes
 * the font panel, so nothing is left to do when the sheet goes away.</li>
 * <li>9: the PDF text editor engine's font provider (ui.view.createFontManager sets it once the
 * start-up fonts are registered); the engine reads only that it is set, and then loads family
 * fonts on demand.</li>
 * </ul>
 */
public final class ValueCallback implements OnApplyWindowInsetsListener, DismissListener {
    public final int kind;

    public ValueCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onDismiss(int reason) {
        // kind 18: the sheet's task has done the refresh; a dismissal needs no further step.
    }
}
