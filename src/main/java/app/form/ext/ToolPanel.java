package app.form.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import annotation.AnnotationType;

/**
 * Dock of the markup tools (highlights, underline, strike-out). Each tool view is tagged with its
 * {@link AnnotationType}; a tap reports to {@link #delegate}.
 */
public final class ToolPanel extends LinearLayout {
    public ToolDelegate delegate;
    public AnnotationType activeTool;

    public ToolPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Highlights the tool of {@code type}; null keeps the current tool but still refreshes every
     * child's activated state. Tags are enum constants, so identity comparison is enough.
     */
    public void setActiveTool(AnnotationType type) {
        if (type != null) {
            activeTool = type;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(child.getTag() == activeTool);
        }
    }
}
