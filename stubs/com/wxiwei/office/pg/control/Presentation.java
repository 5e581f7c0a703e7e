// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.pg.control;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of an open presentation. */
public class Presentation extends FrameLayout {
    /** Told when another slide is shown, with its index counted from 0. */
    public interface OnPageChangeListener {
        void onPageChanged(int slide);
    }

    public Presentation(Context context) {
        super(context);
    }

    /** Adds a listener of slide changes; no slide is ever shown here, so it is never called. */
    public void addOnPageChangeListener(Context context, OnPageChangeListener listener) {
    }
}
