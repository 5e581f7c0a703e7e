package chrome;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

/*
 * Shared view animation helpers.
 */
public abstract class ViewAnimUtils {

    /** Decelerating ease used for enter motion. */
    public static final PathInterpolator enterInterpolator =
            new PathInterpolator(0.22f, 1f, 0.36f, 1f);

    /** Standard ease used for exit motion. */
    public static final PathInterpolator standardInterpolator =
            new PathInterpolator(0.40f, 0f, 0.20f, 1f);

    /**
     * Fades a view in while sliding it up 10dp over 240ms. Shows it instantly
     * when animators are disabled.
     */
    public static void fadeIn(final View contentView) {
        // A null view is ignored, so callers need no guard of their own.
        if (contentView == null) {
            return;
        }

        // The start pose is set before the animator check, so both paths begin from the same
        // hidden, lowered state. At density 2.75, 10dp is 27.5px.
        contentView.setVisibility(View.VISIBLE);
        contentView.setAlpha(0f);
        contentView.setTranslationY(dpToPixels(contentView, 10f));

        // With animators disabled the start pose is undone at once, so the view is never left
        // invisible.
        if (!canAnimate(contentView)) {
            contentView.setAlpha(1f);
            contentView.setTranslationY(0f);
            return;
        }

        contentView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(240L)
                .setInterpolator(enterInterpolator)
                .start();
    }

    /** Converts a density-independent pixel value to device pixels. */
    public static float dpToPixels(View contentView, float dp) {
        // For example, 10dp at density 2.0 gives 20px. The result is not rounded.
        return dp * contentView.getResources().getDisplayMetrics().density;
    }

    /** True when the view is non-null and animators are enabled. */
    public static boolean canAnimate(View contentView) {
        // Null views report false, so callers can pass a view that may be absent.
        return contentView != null && ValueAnimator.areAnimatorsEnabled();
    }
}
