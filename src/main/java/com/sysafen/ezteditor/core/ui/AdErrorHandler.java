/*
 * Forwards an ad load failure to the slot view that owns it: invoke casts the error to Throwable
 * and passes it, with slotId, to the banner or native onAdLoadFailed chosen by mode, returning
 * Unit in both cases.
 */
package com.sysafen.ezteditor.core.ui;

import android.widget.FrameLayout;

import kotlin.jvm.functions.Function1;

public final class AdErrorHandler implements Function1 {

    public final long slotId;
    /**
     * Typed as FrameLayout so one field can serve both slot kinds, but its runtime class must
     * match mode or the cast in invoke fails.
     */
    public final FrameLayout layout;
    // 0 for a banner slot, anything else for a native slot
    public final int mode;

    public AdErrorHandler(FrameLayout layout, long slotId, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.slotId = slotId;
    }

    @Override
    public final Object invoke(Object error) {
        switch (mode) {
            case 0: BannerAdSlotView.onAdLoadFailed((BannerAdSlotView) layout, slotId, (Throwable) error);
                return kotlin.Unit.INSTANCE;
            default: NativeAdSlotView.onAdLoadFailed((NativeAdSlotView) layout, slotId, (Throwable) error);
                return kotlin.Unit.INSTANCE;
        }
    }
}
