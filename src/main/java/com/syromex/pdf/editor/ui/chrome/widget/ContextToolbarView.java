package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.editor.model.EditAction;
import app.editor.model.PageElement;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.ToolbarController;
import com.synedor.documentreader.wordoffice.R;
import vision.text.OptionalModuleHelper;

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

    /**
     * Rebuilds the buttons for the selected object {@code element}: one text button per action it
     * allows (OptionalModuleHelper.isActionAllowed), in EditAction order, whose tap goes to the
     * controller (MultiClickListener kind 0). The chrome calls it on every refresh, so the buttons
     * follow the selection; with nothing allowed (nothing selected) the toolbar hides.
     */
    public void showActions(PageElement element) {
        removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        for (EditAction action : EditAction.values()) {
            if (OptionalModuleHelper.isActionAllowed(element, action)) {
                Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
                button.setText(labelFor(action));
                button.setOnClickListener(new MultiClickListener(0, this, action));
                row.addView(button);
            }
        }
        HorizontalScrollView scroller = new HorizontalScrollView(getContext());
        scroller.addView(row);
        addView(scroller);
        setVisibility(row.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /** The button label of {@code action}. */
    private static int labelFor(EditAction action) {
        switch (action) {
            case INSPECT: return R.string.chrome_inspect_title;
            case LAYERS: return R.string.chrome_layers_title;
            case EDIT: return R.string.chrome_text_edit;
            case DUPLICATE: return R.string.chrome_context_duplicate;
            case DELETE: return R.string.chrome_context_delete;
            case CROP_IMAGE: return R.string.chrome_context_crop;
            case REPLACE_IMAGE: return R.string.chrome_context_replace;
            case ROTATE_LEFT: return R.string.chrome_context_rotate_left;
            case ROTATE_RIGHT: return R.string.chrome_context_rotate_right;
            case BRING_TO_FRONT: return R.string.chrome_context_bring_to_front;
            case SEND_TO_BACK: return R.string.chrome_context_send_to_back;
            case GEOMETRY: return R.string.chrome_geometry_title;
            case ALIGN_LEFT: return R.string.chrome_context_align_left;
            case ALIGN_CENTER: return R.string.chrome_context_align_center;
            case ALIGN_RIGHT: return R.string.chrome_context_align_right;
            case ALIGN_TOP: return R.string.chrome_context_align_top;
            case ALIGN_MIDDLE: return R.string.chrome_context_align_middle;
            case ALIGN_BOTTOM: return R.string.chrome_context_align_bottom;
            case DISTRIBUTE_HORIZONTAL: return R.string.chrome_context_distribute_horizontal;
            case DISTRIBUTE_VERTICAL: return R.string.chrome_context_distribute_vertical;
            default: return R.string.chrome_context_clear_selection;
        }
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
