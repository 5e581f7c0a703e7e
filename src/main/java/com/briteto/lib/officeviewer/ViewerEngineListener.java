package com.briteto.lib.officeviewer;

import android.view.MotionEvent;
import android.view.View;

import com.wxiwei.office.macro.OpenFileFinishListener;
import com.wxiwei.office.macro.TouchEventListener;
import com.wxiwei.office.pg.control.Presentation;
import com.wxiwei.office.scroll.DefaultScrollHandle;

/**
 * The Office viewer's listener on the document engine: once opening ends it sets up page tracking
 * for whatever view was opened; gestures on the document show or hide the thumbnail panel; the
 * Word scroll handle's position and a presentation's slide changes move the thumbnail selection.
 */
public final class ViewerEngineListener implements OpenFileFinishListener, TouchEventListener,
        DefaultScrollHandle.ScrollListener, Presentation.OnPageChangeListener {
    public final OfficeViewerActivity activity;

    public ViewerEngineListener(OfficeViewerActivity activity) {
        this.activity = activity;
    }

    /** setupScrollHandle itself looks at the opened view, hiding the strip when there is none. */
    @Override
    public void onOpenFileFinish(int result) {
        OfficeViewerActivity.setupScrollHandle(activity);
    }

    @Override
    public boolean onEventMethod(View v, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
            byte eventMethodType) {
        return OfficeViewerActivity.onBottomSheetTouch(activity, v, e1, e2, velocityX, velocityY, eventMethodType);
    }

    @Override
    public void onScrolled(float positionOffset) {
        OfficeViewerActivity.updatePreviewSelection(activity, positionOffset);
    }

    @Override
    public void onPageChanged(int slide) {
        OfficeViewerActivity.selectPreviewPage(activity, slide);
    }
}
