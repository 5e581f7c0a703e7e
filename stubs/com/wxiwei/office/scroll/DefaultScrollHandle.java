// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: the
// page scroll handle the viewer screen puts beside an open Word document. No document is ever
// opened by the stand-in engine, so the handle only takes its place in the layout.
package com.wxiwei.office.scroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wxiwei.office.macro.Application;
import com.wxiwei.office.wp.control.Word;

/** A draggable handle along the document's edge that tells its listener which page is shown. */
public class DefaultScrollHandle extends View {

    /** Hears the page the handle was moved to (pages counted from 1). */
    public interface PageChangeListener {
        void onPageChanged(int page);
    }

    private final boolean inverted;
    private Word word;
    private PageChangeListener listener;
    private Application application;

    /**
     * @param inverted true puts the handle on the left edge instead of the right
     */
    public DefaultScrollHandle(Context context, boolean inverted) {
        super(context);
        this.inverted = inverted;
    }

    /**
     * Adds the handle to {@code parent} beside {@code word} and remembers whom to tell of page
     * changes; the handle is only shown once the document has pages to scroll.
     */
    public void setupLayout(Word word, ViewGroup parent, PageChangeListener listener, Application application) {
        this.word = word;
        this.listener = listener;
        this.application = application;
        setVisibility(GONE);
        if (getParent() == null) {
            parent.addView(this);
        }
    }

    /** Whether the handle sits on the left edge. */
    public boolean isInverted() {
        return inverted;
    }
}
