/*
 * Receives a loaded banner view and an attempt number from the ad provider and forwards them,
 * together with the stored slotId, slot view and provider, to BannerAdSlotView. The constructor
 * fixes mode: the (slotId, view, provider) form sets 0, which runs handleAdLoaded, and the (view,
 * slotId, provider) form sets 1, which runs handleAdLoadedDeferred. In both cases invoke returns
 * Unit.
 */
package com.sysafen.ezteditor.core.ui;

import android.view.View;

import com.sysafen.ezteditor.core.common.BannerAdProvider;

import functions.BinaryFunction;

public final class BannerAdViewCallback implements BinaryFunction {

    public final long slotId;
    public final BannerAdSlotView slotView;
    public final BannerAdProvider provider;
    // Selects which banner handler invoke() calls
    public final int mode;

    public BannerAdViewCallback(long slotId, BannerAdSlotView slotView, BannerAdProvider provider) {
        this.mode = 0;
        this.slotId = slotId;
        this.slotView = slotView;
        this.provider = provider;
    }

    @Override
    public final Object invoke(Object adView, Object attempt) {
        switch (mode) {
            // The second argument is cast to Integer, so the caller must pass the attempt number
            // as a boxed int.
            case 0: BannerAdSlotView.handleAdLoaded(slotId, slotView, provider, (View) adView, (Integer) attempt);
                return kotlin.Unit.INSTANCE;
            default: BannerAdSlotView.handleAdLoadedDeferred(slotId, slotView, provider, (View) adView, (Integer) attempt);
                return kotlin.Unit.INSTANCE;
        }
    }

    public BannerAdViewCallback(BannerAdSlotView slotView, long slotId, BannerAdProvider provider) {
        this.mode = 1;
        this.slotView = slotView;
        this.slotId = slotId;
        this.provider = provider;
    }
}
