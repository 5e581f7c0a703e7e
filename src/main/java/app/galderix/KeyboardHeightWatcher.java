/*
 * Global layout listener that measures how far the soft keyboard covers the bottom of the watched
 * view and hands the result to the presenter. From API 30 it compares the view's on-screen bottom
 * with the IME inset, and before that with the window's visible frame. The presenter is updated
 * and refreshed only when visibility or height differs from the last pass.
 */
package app.galderix;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

public final class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewGroup watchedView;
    public boolean attached;
    public boolean lastKeyboardVisible;
    public int lastKeyboardHeight;
    public final Rect visibleFrame = new Rect();
    /**
     * These location buffers are reused, so a layout pass allocates no arrays.
     */
    public final int[] viewLocation = new int[2];
    public final int[] rootLocation = new int[2];

    public final RteDockPresenter listener;

    public KeyboardHeightWatcher(ViewGroup watchedView, RteDockPresenter listener) {
        this.watchedView = watchedView;
        this.listener = listener;
    }

    

    @Override
    public final void onGlobalLayout() {
        ViewGroup target = watchedView;
        if (target == null) {
            
            return;
        }
        boolean keyboardVisible;
        int keyboardHeight;
        View root = target.getRootView();
        int[] loc = viewLocation;
        int[] rootLoc = rootLocation;
        target.getLocationOnScreen(loc);
        root.getLocationOnScreen(rootLoc);
        int defaultTop = loc[1];
        int defaultBottom = defaultTop + target.getHeight();
        // rootHeight is the root view's bottom edge in screen coordinates, not just its height.
        int rootHeight = rootLoc[1] + root.getHeight();
        int visibleBottom = defaultBottom;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsets insets = target.getRootWindowInsets();
            if (insets == null) {
                keyboardHeight = 0;
                keyboardVisible = false;
            } else {
                Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                int imeBottom = imeInsets.bottom;
                keyboardVisible = imeBottom > 0;
                // The keyboard top sits at rootHeight minus imeBottom. For a view ending at 2000
                // in a root ending at 2400 with a 900px keyboard, the top is 1500 and the overlap
                // is 500. A view that ends above the keyboard gives 0.
                keyboardHeight = keyboardVisible ? Math.max(0, visibleBottom - (rootHeight - imeBottom)) : 0;
            }
        } else {
            Rect visibleFrame = this.visibleFrame;
            target.getWindowVisibleDisplayFrame(visibleFrame);
            // Before API 30, the keyboard counts as shown only when more than 120dp of the root
            // lies below the visible frame, which is 360px at density 3.
            keyboardVisible = rootHeight - visibleFrame.bottom > (target.getResources().getDisplayMetrics().density * 120f);
            int visibleFrameBottom = visibleFrame.bottom;
            keyboardHeight = keyboardVisible ? Math.max(0, visibleBottom - visibleFrameBottom) : 0;
        }
        if(keyboardVisible != lastKeyboardVisible || keyboardHeight != lastKeyboardHeight) {
            lastKeyboardVisible = keyboardVisible;
            lastKeyboardHeight = keyboardHeight;
            if(listener != null){
                
                listener.expanded = keyboardVisible;
                listener.extraHeight = keyboardHeight;
                listener.refresh();
            }
        }
    }
}
