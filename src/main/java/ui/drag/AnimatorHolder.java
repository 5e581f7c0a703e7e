/*
 * Mutable holder for a single ValueAnimator reference that can be read or replaced.
 */
package ui.drag;

import android.animation.ValueAnimator;

public final class AnimatorHolder {
    public ValueAnimator animator;
}
