package app.crop;

import android.content.Context;

import chrome.ActionListener;
import chrome.ActionRow;
import chrome.BottomSheetPanel;

/**
 * The crop overlay's action bar (cancel 2, reset 1, apply 3), its own {@link ActionListener}. It
 * reports to the overlay set with {@link #setListener}, driving the overlay directly.
 */
public final class NativeAdLoadHandle extends ActionRow implements ActionListener {
    /** The overlay the bar drives (a {@link CropOverlay}); null until set. */
    public NativeAdLoaderListener listener;

    public NativeAdLoadHandle(Context context) {
        super(context);
    }

    public void setListener(NativeAdLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Cancel (2) dismisses the crop sheet as a user cancel (mode 1); the sheet's dismiss listener
     * (CallbackDispatcher kind 8) then puts the reader's layout back. Nothing happens without an
     * overlay or an open sheet. Reset (1) and apply (3) are not written: what they do to the clip
     * is not pinned down by the code yet, so they throw.
     */
    @Override
    public void onActionSelected(int id) {
        CropOverlay overlay = (CropOverlay) listener;
        if (overlay == null) {
            return;
        }
        switch (id) {
            case 2: {
                BottomSheetPanel sheet = overlay.cropEngine;
                if (sheet != null) {
                    sheet.dismiss(1);
                }
                return;
            }
            default:
                throw new UnsupportedOperationException("crop action " + id);
        }
    }
}
