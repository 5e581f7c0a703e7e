package app.style;

import android.view.View;

/**
 * Tap on a {@link StylePanel} size chip ({@link #size} in points; kind 0, the only one). The panel
 * and its slider show the size, and the listener hears it and that it is the chosen one.
 */
public final class SizeChipClickListener implements View.OnClickListener {
    public final StylePanel panel;
    public final float size;
    public final int kind;

    public SizeChipClickListener(StylePanel panel, float size, int kind) {
        this.panel = panel;
        this.size = size;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        StylePanel p = panel;
        p.size = size;
        // The slider works in tenths of a point above 1 pt, as the panel set it up; it reports
        // only user drags, so this sends nothing.
        if (p.seekBar != null) {
            p.seekBar.setProgress(Math.round((size - 1f) * 10f));
        }
        p.refreshSelection();
        StyleChangeListener listener = p.listener;
        if (listener != null) {
            listener.onSizeChanged(size);
            listener.onTrackingStopped();
        }
    }
}
