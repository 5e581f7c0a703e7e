package chrome;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ads2.MultiCallback;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps {@code shiftedView} clear of the keyboard and the bottom system bars by adding to its
 * authored bottom margin and padding. Driven by the insets, the IME animations and the layout
 * changes of {@code contentView} and its root view.
 */
public final class BottomInsetHelper implements View.OnLayoutChangeListener {

    public final Activity activity;
    public final View contentView;
    public final View shiftedView;
    public final boolean adjustForTop;
    public final boolean adjustPadding;
    public final int[] rootLocation = new int[2];
    public final int[] screenLocation = new int[2];
    public final Point displaySize = new Point();
    public final SheetTransitionListener transitionListener = new SheetTransitionListener(this);
    /** IME animations that were replaced by a newer one before they ended. */
    public final Set<WindowInsetsAnimationCompat> runningAnimations =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * True between attach and detach; listeners and onProgress ignore events while false.
     */
    public boolean attached;

    /**
     * Authored bottom margin and padding; the lift is always added on top of these.
     */
    public int baseMargin;

    public int basePadding;

    public int lift;

    /** The lift in effect when {@code contentView} was last laid out. */
    public int lastLift;

    /**
     * The margin and padding last written by this helper, used to spot changes made from outside.
     */
    public int appliedMargin;

    public int appliedPadding;

    public View rootView;

    public int imeTop;

    public int navTop;

    public int navBottom;

    public int bottomInsetStart;

    public boolean hasBottomInset;

    /** The active keyboard animation, or null between animations. */
    public WindowInsetsAnimationCompat activeAnimation;

    /**
     * Values captured at animation start; SheetTransitionListener copies them back when the active
     * animation ends.
     */
    public int imeTopStart;

    public int navTopStart;

    public int imeHeightStart;

    public int systemBottomStart;

    public boolean hasImeInset;

    /**
     * Set by captureStart, cleared on each new prepare, on end, on attach and on detach.
     */
    public boolean pendingRestore;

    public BottomInsetHelper(Activity activity, View contentView, View shiftedView,
                             boolean adjustForTop, boolean adjustPadding) {
        this.activity = activity;
        this.contentView = contentView;
        this.shiftedView = shiftedView;
        this.adjustForTop = adjustForTop;
        this.adjustPadding = adjustPadding;
    }

    /** Attaches listeners and captures the authored margin/padding. Idempotent. */
    public final void attach() {
        if (attached) return;
        // The authored values are captured before any listener can apply a lift.
        ViewGroup.LayoutParams lp = shiftedView.getLayoutParams();
        final int marginBottom = (lp instanceof ViewGroup.MarginLayoutParams)
                ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
        baseMargin = marginBottom;
        lift = 0;
        lastLift = 0;
        appliedMargin = marginBottom;
        final int paddingBottom = shiftedView.getPaddingBottom();
        basePadding = paddingBottom;
        appliedPadding = paddingBottom;
        activeAnimation = null;
        runningAnimations.clear();
        pendingRestore = false;
        attached = true;
        MultiCallback windowInsetsListener = new MultiCallback(this, 5);
        View view = contentView;
        ViewCompat.setOnApplyWindowInsetsListener(view, windowInsetsListener);
        ViewCompat.setWindowInsetsAnimationCallback(view, transitionListener);
        view.addOnLayoutChangeListener(this);
        // The root may differ from contentView; its layout changes also trigger updateOffsets.
        updateRootView();
        ViewCompat.requestApplyInsets(view);
    }

    /** Removes listeners and returns the view to its authored margin/padding. Idempotent. */
    public final void detach() {
        ViewGroup.LayoutParams lp = shiftedView.getLayoutParams();
        final int prevImeMargin = (lp instanceof ViewGroup.MarginLayoutParams)
                ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin
                : 0;
        // A margin changed from outside while attached becomes the base that is restored below.
        if (prevImeMargin != appliedMargin) {
            baseMargin = prevImeMargin;
            lift = 0;
            lastLift = 0;
            appliedMargin = prevImeMargin;
        }
        final int prevImePadding = shiftedView.getPaddingBottom();
        if (prevImePadding != appliedPadding) {
            basePadding = prevImePadding;
            appliedPadding = prevImePadding;
        }
        if (attached) {
            View view = contentView;
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
            ViewCompat.setWindowInsetsAnimationCallback(view, null);
            view.removeOnLayoutChangeListener(this);
            View root = rootView;
            if (root != null && root != view) root.removeOnLayoutChangeListener(this);
        }
        attached = false;
        activeAnimation = null;
        runningAnimations.clear();
        pendingRestore = false;
        rootView = null;
        imeTop = 0;
        navTop = 0;
        navBottom = 0;
        bottomInsetStart = 0;
        hasBottomInset = false;
        // With lift 0 these write back the base margin and padding.
        setBottomMargin(0);
        setBottomPadding(0);
        lastLift = 0;
    }

    /**
     * Measures how far the content reaches below the usable screen bottom and applies the
     * lift as margin and padding. A margin or padding changed from outside becomes the new base.
     */
    public final void updateOffsets() {
        ViewGroup.LayoutParams lp = shiftedView.getLayoutParams();
        final int prevImeMargin = (lp instanceof ViewGroup.MarginLayoutParams)
                ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
        if (prevImeMargin != appliedMargin) {
            baseMargin = prevImeMargin;
            lift = 0;
            lastLift = 0;
            appliedMargin = prevImeMargin;
        }
        final int prevImePadding = shiftedView.getPaddingBottom();
        if (prevImePadding != appliedPadding) {
            basePadding = prevImePadding;
            appliedPadding = prevImePadding;
        }
        View view = contentView;
        View root = view.getRootView();
        // Before the views have a size, any lift is removed instead of measured.
        if (root == null || view.getHeight() <= 0 || root.getHeight() <= 0) {
            setBottomMargin(0);
            setBottomPadding(0);
            return;
        }
        // The lift is added back because the margin itself raises the view; without it each pass
        // would undo the last.
        view.getLocationOnScreen(rootLocation);
        root.getLocationOnScreen(screenLocation);
        // Absolute screen bottom of the content, including the lift it was last laid out with.
        final int contentBottom = rootLocation[1] + view.getHeight()
                + (view == shiftedView ? lastLift : 0);
        int screenBottom;
        int visibleH;
        // From API 30 the current window metrics give the bottom; otherwise the larger of root
        // height and display size plus bar insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (visibleH = activity.getWindowManager().getCurrentWindowMetrics()
                        .getBounds().height()) > 0) {
            screenBottom = screenLocation[1] + visibleH;
        } else {
            screenBottom = screenLocation[1] + root.getHeight();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(displaySize);
            final int windowH = displaySize.y;
            if (windowH > 0) {
                screenBottom = Math.max(screenBottom,
                        screenLocation[1] + windowH + navTop + navBottom);
            }
        }

        // Overlap with the imeTop inset (when adjustForTop) goes to padding, overlap with the
        // committed IME inset goes to margin.
        final int topObstacle = adjustForTop ? Math.max(0, imeTop) : 0;
        final int bottomObstacle = screenBottom - topObstacle;

        // Example: screenBottom 2000, contentBottom 2000, imeTop 100, committed IME inset 800 give
        // padding max(0, 100 - 800) = 0 and margin 800. With IME inset 0 and imeTop 300, margin is
        // 0 and padding 300.
        final int imeBottom = Math.max(0, contentBottom - bottomObstacle);
        final int systemBottomInset = hasBottomInset ? Math.max(0, bottomInsetStart) : 0;
        final int bottomObstacl2 = Math.max(0, contentBottom - (screenBottom - systemBottomInset));
        // Padding only covers what the margin does not already.
        final int finalnavbar = Math.max(0, imeBottom - bottomObstacl2);

        setBottomPadding(finalnavbar);
        setBottomMargin(bottomObstacl2);
    }

    /** Margin lift: base margin plus {@code lift}, clamped at 0. */
    public final void setBottomMargin(int lift) {
        // Negative lifts are treated as 0; for non-margin layout params only the lift is recorded.
        final int newBottom = Math.max(0, lift);
        View view = shiftedView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            this.lift = newBottom;
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        final int targetMargin = baseMargin + newBottom;
        // Skipping setLayoutParams when the margin already matches avoids a needless relayout.
        if (mlp.bottomMargin == targetMargin) {
            this.lift = newBottom;
            appliedMargin = targetMargin;
            return;
        }
        this.lift = newBottom;
        mlp.bottomMargin = targetMargin;
        appliedMargin = targetMargin;
        view.setLayoutParams(mlp);
    }

    /**
     * Padding lift: base padding plus whatever part of {@code lift} the first child's own bottom
     * padding does not already cover.
     */
    public final void setBottomPadding(int lift) {
        final int basePadding = this.basePadding;
        final int newBottom = Math.max(0, lift);
        View child = shiftedView;
        int centeringOffsetBottom = 0;
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            if (group.getChildCount() > 0) {
                View container = group.getChildAt(0);
                centeringOffsetBottom = container.getPaddingBottom();
            }
        }
        // Example: lift 300, first child bottom padding 120 and base 16 give 180 + 16 = 196.
        final int basePaddingBottom = Math.max(0, newBottom - centeringOffsetBottom) + basePadding;
        if (child.getPaddingBottom() == basePaddingBottom) {
            appliedPadding = basePaddingBottom;
            return;
        }
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                child.getPaddingRight(), basePaddingBottom);
        appliedPadding = basePaddingBottom;
    }

    /**
     * Reads the bar and IME insets from {@code windowInsets}. {@code imeVisible} commits the IME
     * inset, {@code imeAnimating} also counts a non-zero IME inset as shown, and
     * {@code captureStart} records the values restored when the active animation ends.
     */
    public final void applyInsets(WindowInsetsCompat windowInsets,
                                  boolean imeVisible, boolean imeAnimating,
                                  boolean captureStart) {
        Insets navInsets = windowInsets.getInsets(130);
        WindowInsetsCompat impl = windowInsets;
        Insets bottomBarInsets = impl.getInsets(162);
        Insets imeInsets = impl.getInsets(8);
        // Only fields are updated here; updateOffsets applies them at the end.
        imeTop = bottomBarInsets.bottom;
        navTop = navInsets.top;
        int navBottomValue = navBottom = navInsets.bottom;
        // With adjustPadding off, the IME inset never counts.
        final boolean hasIme = adjustPadding
                && (impl.isVisible(8) || imeAnimating && imeInsets.bottom > 0);
        if (captureStart) {
            pendingRestore = true;
            imeTopStart = bottomBarInsets.bottom;
            navTopStart = navInsets.top;
            imeHeightStart = navBottomValue;
            systemBottomStart = imeInsets.bottom;
            hasImeInset = hasIme;
        }
        // The committed IME inset changes only on frames passed with imeVisible; other frames keep
        // the last one.
        if (imeVisible) {
            bottomInsetStart = imeInsets.bottom;
            hasBottomInset = hasIme;
        }
        updateOffsets();
    }

    /** Keeps the layout listener on the current root view of {@code contentView}. */
    public final void updateRootView() {
        View content = contentView;
        View root = content.getRootView();
        // The content listener is never added twice when the root is contentView itself.
        if (rootView != root) {
            if (rootView != null && rootView != content) {
                rootView.removeOnLayoutChangeListener(this);
            }
            rootView = root;
            if (root != null && root != content) {
                root.addOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b,
                                     int oldL, int oldT, int oldR, int oldB) {
        if (!attached) return;
        // The snapshot is taken only on contentView's own layout, when the last lift has moved it.
        if (v == contentView) lastLift = lift;
        updateRootView();
        updateOffsets();
    }
}
