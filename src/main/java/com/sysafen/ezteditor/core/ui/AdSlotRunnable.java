/*
 * Runs a slot's hideLoadingState as a Runnable, typically posted for later execution. Each
 * constructor fixes mode to match the view type it accepts, so run() calls the banner version for
 * an instance built by the first constructor and the native version for one built by the second.
 */
package com.sysafen.ezteditor.core.ui;

import android.widget.FrameLayout;

public final class AdSlotRunnable implements Runnable {

    public final long slotId;
    public final FrameLayout slotView;
    // 0 for a banner slot, anything else for a native slot
    public final int mode;

    public AdSlotRunnable(long slotId, BannerAdSlotView slotView) {
        this.mode = 0;
        this.slotId = slotId;
        this.slotView = slotView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: BannerAdSlotView.hideLoadingState(slotId, (BannerAdSlotView) slotView);
                break;
            default: NativeAdSlotView.hideLoadingState((NativeAdSlotView) slotView, slotId);
                break;
        }
    }

    public AdSlotRunnable(NativeAdSlotView slotView, long slotId) {
        this.mode = 1;
        this.slotView = slotView;
        this.slotId = slotId;
    }
}
