package chrome;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;
import java.util.Set;

/**
 * Follows the IME insets animations on the content view of a {@link BottomInsetHelper}: tracks
 * the active keyboard animation, feeds per-frame insets to {@link BottomInsetHelper#applyInsets}
 * and restores the values captured at animation start once it ends.
 */
public final class SheetTransitionListener extends WindowInsetsAnimationCompat.Callback {

    public final BottomInsetHelper owner;

    public SheetTransitionListener(BottomInsetHelper owner) {
        super(1);
        this.owner = owner;
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List runningAnimations) {
        // Frames that arrive while the helper is detached pass through untouched.
        if (owner.attached) {
            WindowInsetsAnimationCompat active = owner.activeAnimation;
            boolean hasActive = active != null;
            boolean imePrimary = false;
            if (hasActive && runningAnimations != null) {
                for (Object running : runningAnimations) {
                    if (running == active) {
                        imePrimary = true;
                        break;
                    }
                }
            }
            // True when any running animation is one that a newer IME animation replaced before it
            // ended.
            boolean replacedRunning = false;
            if (runningAnimations != null) {
                for (Object running : runningAnimations) {
                    if (owner.runningAnimations.contains(running)) {
                        replacedRunning = true;
                        break;
                    }
                }
            }
            // The IME inset is committed only on frames of the active animation, or when no
            // tracked IME animation is involved at all.
            owner.applyInsets(insets, imePrimary || (!hasActive && !replacedRunning),
                    imePrimary, false);
        }
        // The insets are returned unchanged; this listener only observes them.
        return insets;
    }

    @Override
    public final void onPrepare(WindowInsetsAnimationCompat animation) {
        // Keyboard (IME) animations only.
        if (!owner.attached || animation == null || (animation.getTypeMask() & 8) == 0) return;
        // A predecessor that is still running is remembered, so its later frames and end are told
        // apart from the new one.
        WindowInsetsAnimationCompat previous = owner.activeAnimation;
        if (previous != null && previous != animation) {
            owner.runningAnimations.add(previous);
        }
        owner.runningAnimations.remove(animation);
        owner.activeAnimation = animation;
        // A restore only happens if start values are captured after this prepare.
        owner.pendingRestore = false;
    }

    @Override
    public final void onEnd(WindowInsetsAnimationCompat animation) {
        Set<WindowInsetsAnimationCompat> runningAnimations = owner.runningAnimations;
        // Ends of replaced animations only drop them from the set; non-IME ends change nothing.
        if (animation != owner.activeAnimation) {
            if ((animation.getTypeMask() & 8) != 0) {
                runningAnimations.remove(animation);
            }
            return;
        }
        owner.activeAnimation = null;
        runningAnimations.remove(animation);
        // The active slot is cleared even when detached, but values are restored only while
        // attached.
        if (!owner.attached) {
            owner.pendingRestore = false;
            return;
        }
        if (owner.pendingRestore) {
            owner.pendingRestore = false;
            // Back to the values captured when the animation started.
            owner.imeTop = owner.imeTopStart;
            owner.navTop = owner.navTopStart;
            owner.navBottom = owner.imeHeightStart;
            owner.bottomInsetStart = owner.systemBottomStart;
            owner.hasBottomInset = owner.hasImeInset;
            owner.updateOffsets();
        }
    }
}
