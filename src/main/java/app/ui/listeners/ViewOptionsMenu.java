package app.ui.listeners;

import android.content.Context;
import android.widget.LinearLayout;

import app.pages.Stroke;

/**
 * The reader's view options menu (dark reading and reflow toggles, the four page layout
 * presets). Its rows report to {@link #listener}: {@link ToggleClickListener} for the toggles and
 * {@link ChromeClickListener} mode 0 for the presets, each casting it back to the reader's
 * {@code PdfController}.
 */
public final class ViewOptionsMenu extends LinearLayout {
    /** The chrome controller the rows report to; null leaves the rows without effect. */
    public Stroke listener;

    public ViewOptionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
