package androidx.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import ui.drag.PreDrawSettleListener;

/**
 * End listener of the drop animation that glides a DragLinearLayout child into its new slot after
 * a swap (set by PreDrawSettleListener): kind 3 for a vertical layout (the animation moves y),
 * kind 4 for a horizontal one (x). However the animation ends, finished or cut short by a new
 * drag, the child is left exactly in its laid-out slot, with no translation along that axis.
 */
public final class DropSettleEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public final Object animator;

    /**
     * @param kind 3 or 4, as above
     * @param owner the PreDrawSettleListener that started the animation
     * @param animator the drop animation itself
     */
    public DropSettleEndListener(int kind, Object owner, Object animator) {
        this.kind = kind;
        this.owner = owner;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View view = ((PreDrawSettleListener) this.owner).view;
        if (this.kind == 3) {
            view.setTranslationY(0f);
        } else {
            view.setTranslationX(0f);
        }
    }
}
