package app.pdf.storage;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


/**
 * Window-insets listener of the viewer chrome: each time the window's insets change, the system
 * bar and display cutout insets are handed to the chrome's layout, which pads its bars by them.
 * The insets are returned unconsumed, so the views below still see them.
 */
public final class ChromeInsetsListener implements OnApplyWindowInsetsListener {
    public final app.pdf.render.ChromeInsetsListener host;

    public ChromeInsetsListener(app.pdf.render.ChromeInsetsListener host) {
        this.host = host;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        host.applyInsets(Insets.of(bars.left, bars.top, bars.right, bars.bottom));
        return insets;
    }
}
