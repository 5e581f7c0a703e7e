// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.macro;

import android.view.MotionEvent;
import android.view.View;

/** Told of gestures on an open document's view. */
public interface TouchEventListener {
    /**
     * One gesture: eventMethodType is 3 for a single tap, 4 for a scroll, 6 for a fling.
     * Returns true when the listener consumed it.
     */
    boolean onEventMethod(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
            byte eventMethodType);
}
