// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: the page view container and its settings.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page of its adapter at a time, filling the view. Scrolling direction and page-by-page
 * movement are kept as settings (the direction is shared by all readers, as in MuPDF's viewer).
 */
public class ReaderView extends AdapterView<Adapter> {
    /** Whether pages follow each other sideways rather than downwards. */
    public static boolean HORIZONTAL_SCROLLING = false;

    private Adapter adapter;
    private int current;
    private boolean pageByPage;
    /** The page whose showing was last reported through onMoveToChild; -1 before any. */
    private int reported = -1;

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        reported = -1;
        refresh();
    }

    @Override
    public View getSelectedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    /** Shows the page at the index (ignored when out of range). */
    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) return;
        current = index;
        refresh();
    }

    /**
     * Called once page {@code i} (from 0) has been laid out as the one shown, so a listener set
     * after the page was chosen still hears of it.
     */
    protected void onMoveToChild(int i) {
    }

    /** The view of the page shown, or null when there is none. */
    public View getCurrentChild() {
        return getSelectedView();
    }

    /** Zoom of the page shown; pages are always shown fitted, so 1. */
    public float getScale() {
        return 1f;
    }

    /** Left edge of the page shown, relative to this view (0 or less once panned). */
    public float getXPos() {
        View page = getSelectedView();
        return page == null ? 0f : page.getLeft();
    }

    /** Top edge of the page shown, relative to this view (0 or less once panned). */
    public float getYPos() {
        View page = getSelectedView();
        return page == null ? 0f : page.getTop();
    }

    public void setHorizontalScrolling(boolean horizontal) {
        HORIZONTAL_SCROLLING = horizontal;
    }

    public void setPageByPage(boolean byPage) {
        pageByPage = byPage;
    }

    private void refresh() {
        View old = getSelectedView();
        removeAllViewsInLayout();
        if (adapter != null && current < adapter.getCount()) {
            View page = adapter.getView(current, old, this);
            addViewInLayout(page, 0, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View page = getSelectedView();
        if (page == null) return;
        page.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        page.layout(0, 0, right - left, bottom - top);
        if (reported != current) {
            reported = current;
            onMoveToChild(current);
        }
    }
}
