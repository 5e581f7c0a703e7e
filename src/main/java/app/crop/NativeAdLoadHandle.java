package app.crop;

import android.content.Context;
import android.graphics.RectF;

import anchor.AnchorKind;
import anchor.AnchorSession;
import anchors.Anchor;
import app.util3.ViewUtils;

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
     * overlay or an open sheet. Reset (1) gives the clip the whole area its frame may cover (the
     * session's pageBounds; a circle keeps to its centred square), shape and rotation kept, and
     * the frame, canvas and size line show it, as after a shape chip; without a session or bounds
     * there is nothing to reset to. Apply (3) is not written: nothing in the program takes the
     * finished clip from the overlay (no image block or editor reaches it), so it throws.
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
            case 1: {
                AnchorSession model = overlay.cropModel;
                if (model == null || model.pageBounds.isEmpty()) {
                    return;
                }
                Anchor current = model.anchor;
                RectF frame = current.kind == AnchorKind.CIRCLE
                        ? ViewUtils.centerSquare(model.pageBounds) : new RectF(model.pageBounds);
                model.anchor = Anchor.create(current.kind, frame, ViewUtils.matrixFor(frame, current.rotation),
                        current.style, current.options, current.extras);
                overlay.updateScreenFrame();
                overlay.touchView.invalidate();
                overlay.sizer.refresh();
                return;
            }
            default:
                throw new UnsupportedOperationException("crop action " + id);
        }
    }
}
