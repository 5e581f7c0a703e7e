// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.scroll;

import android.content.Context;
import android.view.ViewGroup;

import com.wxiwei.office.macro.Application;
import com.wxiwei.office.wp.control.Word;

/**
 * The draggable scroll thumb shown beside a Word document. No Word view ever exists here, so it is
 * never laid out and never reports a position.
 */
public class DefaultScrollHandle {
    /** Told of the document's scroll position, as a fraction from 0 (top) to 1 (bottom). */
    public interface ScrollListener {
        void onScrolled(float positionOffset);
    }

    public DefaultScrollHandle(Context context, boolean inverted) {
    }

    /** Puts the handle into parent beside word, reporting scrolls to listener. */
    public void setupLayout(Word word, ViewGroup parent, ScrollListener listener, Application application) {
    }
}
