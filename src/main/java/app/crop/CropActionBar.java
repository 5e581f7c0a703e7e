package app.crop;

import android.content.Context;
import android.graphics.RectF;

import anchor.AnchorKind;
import anchor.AnchorSession;
import anchors.Anchor;
import app.editor.ImageApplyTask;
import app.editor.MenuActionHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.util3.ViewUtils;
import blocks.TextBlock;
import editor.input.EditorController;

import chrome.ActionListener;
import chrome.ActionRow;
import chrome.BottomSheetPanel;

/**
 * The crop overlay's action bar (cancel 2, reset 1, apply 3), its own {@link ActionListener}. It
 * reports to the overlay set with {@link #setListener}, driving the overlay directly.
 */
public final class CropActionBar extends ActionRow implements ActionListener {
    /** The overlay the bar drives (a {@link CropOverlay}); null until set. */
    public CropActionTarget listener;

    public CropActionBar(Context context) {
        super(context);
    }

    public void setListener(CropActionTarget listener) {
        this.listener = listener;
    }

    /**
     * Cancel (2) dismisses the crop sheet as a user cancel (mode 1); the sheet's dismiss listener
     * (CallbackDispatcher kind 8) then puts the reader's layout back. Nothing happens without an
     * overlay or an open sheet. Reset (1) gives the clip the whole area its frame may cover (the
     * session's pageBounds; a circle keeps to its centred square), shape and rotation kept, and
     * the frame, canvas and size line show it, as after a shape chip; without a session or bounds
     * there is nothing to reset to. Apply (3) sets the frame as the clip of the image selected in
     * the direct editor and closes the sheet (mode 2, not a cancel).
     */
    @Override
    public void onActionSelected(int id) {
        CropOverlay overlay = (CropOverlay) listener;
        if (overlay == null) {
            return;
        }
        switch (id) {
            case 2: {
                BottomSheetPanel sheet = overlay.cropSheet;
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
            case 3: {
                // The frame goes to the image's editor: on its queue the clip is set and the page
                // saved (ImageApplyTask), then EditResultTask kind 2 gives the block its clip and
                // redraws it. The sheet then closes, taking the overlay down.
                AnchorSession model = overlay.cropModel;
                EditorController editor = overlay.callback == null ? null
                        : overlay.callback.actionHandler.activity.currentDirectEditor();
                if (model == null || editor == null) {
                    return;
                }
                MenuActionHandler host = editor.session.actionHandler;
                TextBlock image = host.state.activeBlock;
                EzPdfEditorEngine engine = host.document.getDocumentEditor();
                if (image != null && image.isImage() && engine != null) {
                    Anchor clip = AnchorSession.normalize(model.anchor);
                    host.executor.enqueue(new ImageApplyTask(host, engine, image, clip, new RectF(clip.frame),
                            image.blockIndex, new RectF(image.bounds)), true);
                }
                BottomSheetPanel sheet = overlay.cropSheet;
                if (sheet != null) {
                    sheet.dismiss(2);
                }
                return;
            }
            default:
                throw new UnsupportedOperationException("crop action " + id);
        }
    }
}
