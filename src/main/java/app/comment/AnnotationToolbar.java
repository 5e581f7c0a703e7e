/*
 * A row of annotation tool buttons: addTool appends one DockView per tool, tagged with that tool,
 * and setActiveTool marks the matching button as activated while clearing all others.
 */
package app.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.listeners.MultiClickListener;

import chrome.DockView;
import android.view.ViewGroup;

public final class AnnotationToolbar extends LinearLayout {

    public CommentToolbarListener listener;
    public AnnotationTool activeTool;

    public AnnotationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void addTool(final AnnotationTool tool, int icon, int label) {
        DockView dockView = new DockView(getContext(), icon, label);
        dockView.setTag(tool);
        dockView.setOnClickListener(new MultiClickListener(4, this, tool));
        // Width 0 with weight 1 gives each added tool an equal share of the toolbar's width.
        addView(dockView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setActiveTool(AnnotationTool tool) {
        this.activeTool = tool;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Tags are compared by identity, which is exact for enum constants. A null tool
            // deactivates every child, and so does a tag that is a different tool or no tag at
            // all.
            v.setActivated(this.activeTool != null && v.getTag() == this.activeTool);
        }
    }

    public void setListener(CommentToolbarListener listener) {
        this.listener = listener;
    }
}
