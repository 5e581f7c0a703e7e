/*
 * One-shot pre-draw listener that animates a dropped view from its old coordinate to the place the
 * new layout gave it. Axis 0 animates the y property toward the view's top. Any other value
 * animates x toward its left. The duration comes from the layout's a method, applied to the signed
 * distance. A DropSettleEndListener tagged 3 or 4 is attached before the animation starts.
 */
package ui.drag;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.DropSettleEndListener;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

public final class PreDrawSettleListener implements ViewTreeObserver.OnPreDrawListener {
    public final int axis;
    public final DragLinearLayout layout;
    public final ViewTreeObserver observer;
    public final View view;
    public final float startPosition;
    public final int edge;

    public PreDrawSettleListener(DragLinearLayout layout, ViewTreeObserver observer, View view, float startPosition, int edge, int axis) {
        this.axis = axis;
        this.layout = layout;
        this.observer = observer;
        this.view = view;
        this.startPosition = startPosition;
        this.edge = edge;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.axis) {
            case 0: {
                // Removed first so only the first frame after relayout starts an animation;
                // otherwise every later draw would restart it.
                observer.removeOnPreDrawListener(this);
                // Read in pre-draw, after layout has placed the view, so this is its new top.
                // Example: startPosition 300, new top 180 → y runs 300 to 180 and a receives -120.
                float targetY = view.getTop();
                ObjectAnimator mDropAnimator = ObjectAnimator.ofFloat(view, "y", startPosition, targetY);
                mDropAnimator.setDuration(layout.a(targetY - startPosition));
                mDropAnimator.addListener(new DropSettleEndListener(3, this, mDropAnimator));
                mDropAnimator.start();
                // Returning true lets the current frame draw.
                return true;
            }
            default: {
                observer.removeOnPreDrawListener(this);
                float targetX = view.getLeft();
                ObjectAnimator mDropAnimator = ObjectAnimator.ofFloat(view, "x", startPosition, targetX);
                mDropAnimator.setDuration(layout.a(targetX - startPosition));
                mDropAnimator.addListener(new DropSettleEndListener(4, this, mDropAnimator));
                mDropAnimator.start();
                return true;
            }
        }
    }
}
