/*
 * Lays out form tools as equal-width DockView buttons in a row and shows which one is active. Each
 * button's tag is its FormToolKind, and setActiveTool marks the child whose tag matches as
 * activated.
 */
package app.form.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.listeners.MultiClickListener;

import chrome.DockView;

import app.formtools.FormToolKind;
import android.view.ViewGroup;

public final class ToolStrip extends LinearLayout {
    /**
     * Stored by setListener; the click listeners are built with the strip itself.
     */
    public ToolStripListener listener;
    public FormToolKind activeTool;

    /**
     * Each tool takes an equal share of the width. Its tag is the FormToolKind that setActiveTool
     * matches against.
     */
    public final void addTool(FormToolKind toolKind, int i, int i2) {
        DockView dockView = new DockView(getContext(), i, i2);
        dockView.setTag(toolKind);
        dockView.setOnClickListener(new MultiClickListener(7, this, toolKind));
        addView(dockView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setActiveTool(FormToolKind toolKind) {
        // A null argument keeps the previous tool but still refreshes each child's activated
        // state.
        if (toolKind != null) {
            activeTool = toolKind;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Tags are compared with ==, so the same instance that was passed to addTool must be
            // passed here.
            childAt.setActivated(childAt.getTag() == activeTool);
        }
    }

    public void setListener(ToolStripListener listener) {
        this.listener = listener;
    }

    public ToolStrip(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
