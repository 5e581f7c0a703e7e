package com.sysafen.ezteditor.core.ui;

import android.view.ViewGroup;

public final class PostViewRunnable implements Runnable {

    public final ViewGroup group;
    // Selects which view type the group is and what run() does with it
    public final int mode;

    /**
     * group's class must follow mode: 0 a FindReplaceBar, 1 a MissingFontBannerView, any other
     * value a NativeAdSlotView; otherwise run() throws.
     */
    public PostViewRunnable(ViewGroup group, int mode) {
        this.mode = mode;
        this.group = group;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: FindReplaceBar.openReplaceMode((FindReplaceBar) group);
                break;
            case 1: MissingFontBannerView.announce((MissingFontBannerView) group); // the posted announcement
                break;
            default: NativeAdSlotView.refreshSlot((NativeAdSlotView) group);
                break;
        }
    }
}
