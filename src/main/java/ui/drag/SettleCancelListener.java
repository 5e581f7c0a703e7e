/*
 * One-shot pre-draw listener run after the layout has moved views. It recomputes the drag state's
 * offsets for the new view positions. If a settle animation exists, it cancels it with its
 * listeners removed and then calls the layout's c method. Both modes do the same work; mode 0 also
 * logs.
 */
package ui.drag;

import android.animation.Animator;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

public final class SettleCancelListener implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;
    public final DragLinearLayout layout;
    public final ViewTreeObserver observer;

    public SettleCancelListener(DragLinearLayout layout, ViewTreeObserver observer, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0: {
                observer.removeOnPreDrawListener(this);
                DragState dragState = layout.d;
                // updateOffsets reads draggedView, so this listener needs a drag in progress.
                dragState.updateOffsets();
                if (dragState.settleAnimator != null) {
                    Log.d("DragLinearLayout", "Updating settle animation");
                    // Listeners are removed before cancel, so the cancellation fires none of the
                    // old animation's callbacks.
                    dragState.settleAnimator.removeAllListeners();
                    dragState.settleAnimator.cancel();
                    layout.c();
                }
                return true;
            }
            default: {
                observer.removeOnPreDrawListener(this);
                DragState dragState = layout.d;
                dragState.updateOffsets();
                Animator animator = dragState.settleAnimator;
                if (animator != null) {
                    animator.removeAllListeners();
                    dragState.settleAnimator.cancel();
                    layout.c();
                }
                return true;
            }
        }
    }
}
