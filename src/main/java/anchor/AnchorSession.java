package anchor;

import android.graphics.RectF;

import anchors.Anchor;

/** The crop tool's working state: the clip being edited, replaced on every change. */
public final class AnchorSession {

    public Anchor anchor;

    /**
     * The page the clip lies on, in image space; the crop frame's drag is kept inside it. Empty
     * (as it starts) leaves the frame's edges unclamped.
     */
    public final RectF pageBounds = new RectF();

    /** True while the user drags the crop frame (app.crop.CropTouchListener sets it). */
    public boolean dragging;

    /**
     * The anchor with its frame in order (left <= right, top <= bottom), as a drag past the
     * opposite edge can leave it the other way round.
     */
    public static Anchor normalize(Anchor anchor) {
        RectF sorted = new RectF(anchor.frame);
        sorted.sort();
        return anchor.rebase(sorted, anchor.matrix);
    }
}
