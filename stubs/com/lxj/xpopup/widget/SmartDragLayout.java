// Stand-in for XPopup's bottom-sheet layout (com.lxj.xpopup.widget.SmartDragLayout); XPopup is served
// only from JitPack, which the build does not use. The members the app's close task uses.
package com.lxj.xpopup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A sheet that slides in from the bottom by scrolling its content. A close stops {@code scroller},
 * scrolls back to y 0 over 80% of {@code duration} ms and sets {@code status} to {@link #CLOSING};
 * this view then runs the scroll frame by frame.
 */
public class SmartDragLayout extends FrameLayout {
    /** Status: open. */
    public static final int OPEN = 1;
    /** Status: closed. */
    public static final int CLOSED = 2;
    /** Status: opening. */
    public static final int OPENING = 3;
    /** Status: closing. */
    public static final int CLOSING = 4;

    /** Runs the sheet's open and close scrolls. */
    public final OverScroller scroller;
    /** Status of the sheet, one of OPEN, CLOSED, OPENING, CLOSING. */
    public int status = CLOSED;
    /** Duration of a full open or close, in ms. */
    public int duration = 400;

    public SmartDragLayout(Context context) {
        this(context, null);
    }

    public SmartDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
    }

    /** Moves the scroll on by one frame while it runs; a finished close leaves the sheet CLOSED. */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (status == CLOSING) {
            status = CLOSED;
        }
    }
}
