// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.wp.control;

import android.content.Context;
import android.widget.FrameLayout;

/** The view of an open Word document. */
public class Word extends FrameLayout {
    private int currentPage = 1;

    public Word(Context context) {
        super(context);
    }

    /** The page shown, counted from 1. */
    public int getCurrentPageNumber() {
        return currentPage;
    }
}
