/*
 * Horizontal dock of tool buttons. addTool creates a DockView tagged with its AnnotationType and
 * routes clicks through a MultiClickListener. setActiveTool then marks as activated the child
 * whose tag matches the chosen tool.
 */
package app.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.listeners.MultiClickListener;

import chrome.DockView;

import annotation.AnnotationType;

/** Dock of the draw tools (pen, line, shapes, eraser). */
public final class AnnotationToolBar extends LinearLayout {

    public ToolBarListener listener;
    public AnnotationType activeTool;

    public AnnotationToolBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public final void addTool(AnnotationType type, int icon, int label) {
        View t = new DockView(getContext(), icon, label);
        t.setTag(type);
        t.setOnClickListener(new MultiClickListener(6,this,type));
        // Zero width with weight 1 gives every tool an equal share of the bar's width; -1 height
        // fills the parent.
        addView(t, new LinearLayout.LayoutParams(0, -1, 1f));
    }

    /** @param type selected tool (null keeps current). */
    public void setActiveTool(AnnotationType type) {
        if (type != null) this.activeTool = type;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // Tags are compared by identity, which matches because each tag is the enum constant
            // passed to addTool.
            c.setActivated(c.getTag() == activeTool);
        }
    }

    public void setListener(ToolBarListener l) { this.listener = l; }
}
