/*
 * Scroll container for the dock's panels that caps its own height and loads typefaces as rows
 * scroll into view.
 */
package app.galderix;

import android.content.Context;
import android.widget.ScrollView;

import com.syromex.pdf.editor.ui.features.text.RteDock;

import chrome.ViewAnimUtils;

public final class DockScrollView extends ScrollView {
    public final RteDock dock;

    public DockScrollView(RteDock dock, Context context) {
        super(context);
        this.dock = dock;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float[] presets = RteDock.LINE_SPACING_PRESETS;
        int maxContentHeight = (int) ViewAnimUtils.dpToPixels(dock, 172f);
        // The parent's height spec is replaced with AT_MOST 172dp, so shorter content wraps and
        // taller content scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec
                .makeMeasureSpec(maxContentHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        float[] presets = RteDock.LINE_SPACING_PRESETS;

        // Each change of scroll position reloads typefaces for the rows now visible.
        dock.loadVisibleTypefaces();
    }
}
