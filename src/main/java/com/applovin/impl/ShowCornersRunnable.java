package com.applovin.impl;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Posted to the camera view's main handler by shared.TaggedHolder (kind 27, the frame analyser)
 * with the smoothed page corners of the latest frame: shows them on the view's border overlay,
 * in the stable colours once the corners have held still long enough.
 */
public final class ShowCornersRunnable implements Runnable {
    public final DocumentCameraView view;
    /** The corners as x,y pairs in the view's pixels. */
    public final int[] corners;
    /** Whether the corners have stayed still for enough frames to capture. */
    public final boolean stable;

    public ShowCornersRunnable(DocumentCameraView view, int[] corners, boolean stable) {
        this.view = view;
        this.corners = corners;
        this.stable = stable;
    }

    @Override
    public void run() {
        view.borderOverlay.updateBorder(corners, stable);
    }
}
