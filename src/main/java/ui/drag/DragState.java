/*
 * Holds the per-drag state of a DragLinearLayout: the dragged view, its original index, visibility
 * and position, the drag offset and the translation derived from it. setDragOffset stores the
 * offset, clamps it to the layout's bounds unless the layout's j field is true, and then calls
 * updateOffsets. That method derives offsetX or offsetY from the target edge, the view's current
 * edge and the offset. reset restores the view's visibility and ends any settle animator. The
 * constructor calls reset, so every field starts at its sentinel.
 */
package ui.drag;

import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

public final class DragState {
    public final DragLinearLayout container;
    public boolean dragging;
    public View draggedView;
    public BitmapDrawable shadow;
    public int originalIndex;
    public int originalVisibility;
    public int originalLeft;
    public boolean settling;
    public int dragOffset;
    public int dragIndex;
    public ValueAnimator settleAnimator;
    public int offsetY;
    public int offsetX;
    public int targetTop;
    public int targetLeft;
    public int minLeft;
    public int maxLeft;
    public int minTop;
    public int maxTop;

    public DragState(DragLinearLayout container) {
        this.container = container;
        reset();
    }

    public final void setDragOffset(int offset) {
        this.dragOffset = offset;
        DragLinearLayout layout = container;
        if (!layout.j) {
            if (layout.getOrientation() == 0) {
                // Orientation 0 is horizontal, so the left bounds apply. Example: minLeft 0,
                // maxLeft 200, offset 250 → 200.
                dragOffset = Math.min(Math.max(minLeft, dragOffset), maxLeft);
            } else {
                dragOffset = Math.min(Math.max(minTop, dragOffset), maxTop);
            }
        }
        updateOffsets();
    }

    public final void reset() {
        dragging = false;
        if (draggedView != null) {
            // The view's visibility is restored before the reference is dropped; afterwards it
            // could no longer be restored.
            draggedView.setVisibility(originalVisibility);
        }
        draggedView = null;
        originalVisibility = -1;
        shadow = null;
        originalIndex = -1;
        targetTop = -1;
        dragIndex = -1;
        targetLeft = -1;
        originalLeft = -1;
        dragOffset = 0;
        offsetY = 0;
        offsetX = 0;
        if (settleAnimator != null) {
            // end() lets the animator's end listeners run before the reference is cleared.
            settleAnimator.end();
        }
        settleAnimator = null;
    }

    /**
     * Needs a non-null draggedView. Example for vertical: targetTop 40, view top 100, dragOffset
     * 30 → offsetY -30.
     */
    public final void updateOffsets() {
        DragLinearLayout layout = container;
        if (layout.getOrientation() == 1) {
            offsetY = targetTop - draggedView.getTop() + dragOffset;
        } else {
            offsetX = targetLeft - draggedView.getLeft() + dragOffset;
        }
    }
}
