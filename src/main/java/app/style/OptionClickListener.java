package app.style;

import android.view.View;

import chrome.UiUtils;

import java.util.Locale;

/**
 * Tap on a {@link StylePanel} option that carries an int, told apart by {@link #kind}: 0 a colour
 * swatch ({@link #value} its ARGB), 1 an opacity preset ({@link #value} in percent). The panel
 * shows the pick, and its listener hears the new value and that it is the chosen one.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final StylePanel panel;
    public final int value;
    public final int kind;

    public OptionClickListener(StylePanel panel, int value, int kind) {
        this.panel = panel;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        StylePanel p = panel;
        StyleChangeListener listener = p.listener;
        if (kind == 0) {
            p.color = value;
            // The swatches were added in the order of UiUtils.highlightColors, so child i shows
            // colour i; each is redrawn marked or unmarked as the panel draws them.
            if (p.colorGrid != null) {
                for (int i = 0; i < p.colorGrid.getChildCount(); i++) {
                    int argb = UiUtils.highlightColors[i];
                    p.colorGrid.getChildAt(i).setBackground(p.swatchDrawable(argb, argb == (0xFF000000 | (value & 0xFFFFFF))));
                }
            }
            if (p.colorText != null) {
                p.colorText.setText(String.format(Locale.ROOT, "#%06X", 0xFFFFFF & value));
            }
            if (listener != null) {
                listener.onColorChanged(value);
                listener.onTrackingStopped();
            }
        } else {
            p.opacity = value;
            // The slider follows the preset; it reports only user drags, so this sends nothing.
            if (p.seekBar != null) {
                p.seekBar.setProgress(value);
            }
            p.refreshSelection();
            if (listener != null) {
                listener.onOpacityChanged(value);
                listener.onTrackingStopped();
            }
        }
    }
}
