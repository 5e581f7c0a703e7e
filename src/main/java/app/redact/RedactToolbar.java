package app.redact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dock of the redaction tools. Each tool view is tagged with its {@link RedactMode}; a tap
 * reports to {@link #listener}.
 */
public final class RedactToolbar extends LinearLayout {
    public RedactHost listener;
    public RedactMode activeTool;

    public RedactToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Highlights the tool of {@code mode}; null keeps the current tool but still refreshes every
     * child's activated state.
     */
    public void setActiveTool(RedactMode mode) {
        if (mode != null) {
            activeTool = mode;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(child.getTag() == activeTool);
        }
    }
}
