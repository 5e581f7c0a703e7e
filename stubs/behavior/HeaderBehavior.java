// Stand-in for Material's com.google.android.material.appbar.HeaderBehavior, whose fling state
// (scroller, offset setter, fling end hook) is package-private: only what the fling runnable
// app.work.dispatch.TaskRunnable (kind 2) calls.
package behavior;

import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class HeaderBehavior {
    /** The fling in progress, or null when none was started. */
    public OverScroller scroller;
    /** The header's current top/bottom offset. */
    private int offset;

    /** Moves the header to {@code newOffset}; returns how far it moved. */
    public int setHeaderTopBottomOffset(CoordinatorLayout parent, View header, int newOffset) {
        int consumed = newOffset - offset;
        if (consumed != 0) {
            header.offsetTopAndBottom(consumed);
            offset = newOffset;
        }
        return consumed;
    }

    /** Called once the fling has settled; the base behaviour, like Material's, does nothing. */
    public void onFlingFinished(CoordinatorLayout parent, View header) {
    }
}
