package androidx.core.view;

import android.view.View;

import androidx.core.graphics.Insets;

/**
 * Insets listener of an edge-to-edge dialog's content view (kind 2, set by EdgeToEdgeDialog). The
 * dialog window fills the screen and draws behind the status and navigation bars and the display
 * cutout, so the content is padded by those insets to keep its views clear of them. The keyboard
 * counts too: an edge-to-edge window is not resized for it (PasswordDialog's adjustResize has no
 * effect there), so its height pads the bottom and the focused field stays visible. The insets
 * are consumed, since nothing below the content needs them.
 */
public final class EdgeToEdgeInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public EdgeToEdgeInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
