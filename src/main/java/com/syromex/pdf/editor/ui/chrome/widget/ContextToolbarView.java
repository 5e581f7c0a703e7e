package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ui.listeners.ToolbarController;

/**
 * The viewer's contextual toolbar for the selected object (block, image, form field). When a
 * workflow sheet (inspect, layers) opens over it, the toolbar steps aside: it is hidden and
 * remembers that a workflow surface covers it, so it does not come back until that closes.
 */
public class ContextToolbarView extends FrameLayout {
    /** True while a workflow sheet stands where the toolbar would be. */
    public boolean workflowSurfaceVisible;
    /** Receives the toolbar's action taps; null drops them. */
    public ToolbarController controller;

    public ContextToolbarView(Context context) {
        this(context, null);
    }

    public ContextToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWorkflowSurfaceVisible(boolean visible) {
        workflowSurfaceVisible = visible;
        if (visible) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // A covered toolbar stays hidden whatever the mode asks.
        super.setVisibility(workflowSurfaceVisible && visibility == VISIBLE ? GONE : visibility);
    }

    /** Hides the toolbar, as when its object is no longer selected or the mode changes. */
    public void dismiss() {
        setVisibility(GONE);
    }

    /** Back closes the toolbar while it shows; true when it took the press. */
    public boolean handleBack() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        dismiss();
        return true;
    }
}
