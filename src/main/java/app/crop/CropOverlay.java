package app.crop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.a0_2;

import anchor.AnchorSession;

import callbacks.PreDrawHandler;

import chrome.ActionItem;
import chrome.BottomSheetPanel;

import androidx.core.content.ContextCompat;

import app.dispatch.PdfController;

import app.pdf.render.AnnotationSession;

import com.synedor.documentreader.wordoffice.R;

/**
 * A crop session's views: a touch canvas that shows the crop frame in
 * screen space, and a toolbar with cancel, reset and apply actions.
 */
public final class CropOverlay implements CropOverlayMarker, CropActionTarget {

	/** Touch-drag mode when no drag is active. */
	private static final int DRAG_NONE = 0;

	public       CropShapePanel sizer;
	public       BottomSheetPanel cropSheet;
	public       LayoutChangeHandler layoutListener;
	public       AnchorSession cropModel;
	public float              touchStartX, touchStartY;
	public final RectF        frame       = new RectF();    // crop frame, screen space
	public final RectF        startRect   = new RectF();    // frame at touch down
	public final RectF        bounds      = new RectF();    // page bounds, screen space
	public final PreDrawHandler preDrawHandler = new PreDrawHandler(this, 1);
	public RectTransform      transform   = IdentityTransform.INSTANCE;
	public int                dragMode    = DRAG_NONE;
	public final ViewGroup    container;
	public final ViewGroup    overlayParent;
	public final AnnotationSession document;
	public final PdfController callback;
	public final EditCanvas   touchView;
	public final CropActionBar toolbar;


	public CropOverlay(ViewGroup container,
                      ViewGroup overlayParent, AnnotationSession document,
                      PdfController callback) {
		// The callback may be null; the other three arguments are required.
		if (container == null || overlayParent == null || document == null) {
			throw new IllegalArgumentException();
		}
        this.container = container;
        this.overlayParent = overlayParent;
		this.document = document;
        this.callback = callback;
        touchView = new EditCanvas(container.getContext());

        //buttons
        final CropActionBar toolbar = new CropActionBar(container.getContext());
        toolbar.setBackgroundResource(R.drawable.chrome_bg_dock);
        toolbar.setElevation(toolbar.getResources().getDimension(R.dimen.chrome_elevation));
        toolbar.setActionListener(toolbar);

        final Context ctx = container.getContext();
        // Action ids are 2 cancel, 1 reset, 3 apply; only apply is tinted with the accent color.
        toolbar.addActionButton(new ActionItem(2,
                R.drawable.chrome_ic_crop_cancel,
                R.string.chrome_crop_cancel));
        toolbar.addActionButton(new ActionItem(1,
                R.drawable.chrome_ic_rotate_ccw,
                R.string.chrome_crop_reset));
        toolbar.addActionButton(new ActionItem(3,
                R.drawable.chrome_ic_crop_apply,
                R.string.chrome_crop_apply, false, ColorStateList.
                valueOf(ContextCompat.getColor(ctx, R.color.chrome_accent))));

        this.toolbar = toolbar;
        this.toolbar.setListener(this);

        // Kind 0 selects the crop-frame branch of the listener.
        this.touchView.setOnTouchListener(new CropTouchListener(this, 0));

	}

	/** Whether (x, y) lies within {@code slop} of (px, py) on both axes. */
	public static boolean isNear(float x, float y, float px, float py, float slop) {
		// This is a square zone, not a circle: with slop 66, an offset of 66 on both axes still
		// counts.
		return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
	}


    /**
     * Measures the sizer against the container and sizes the panel to it;
     * retries after layout while the container has no size yet.
     */
    public final void updateSize() {
	    // There is nothing to size until a session, a sizer and a panel are all set.
	    if (cropModel == null || sizer == null || cropSheet == null) return;
        final int ch = container.getHeight();
        final int cw = container.getWidth();
        if (ch > 0 && cw > 0) {
            // The width is forced to the container's width, and the height may be at most the
            // container's height.
            sizer.measure(View.MeasureSpec.makeMeasureSpec(cw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ch, View.MeasureSpec.AT_MOST));
            // The height is clamped to 1 through the container height, e.g. a measured 900 in a
            // 600 px container gives 600, and 0 gives 1.
            int sh = Math.max(1, Math.min(ch, sizer.getMeasuredHeight()));
            cropSheet.updateSizeRange(sh, sh);
        } else {
	        // A zero-size container cannot be measured against, so no height is set on this call.
	        container.post(new a0_2(this, 12));
        }
    }


    /** Maps the model's crop rect to screen space and shows it on the touch canvas. */
	public final void updateScreenFrame() {
		if (cropModel == null) return;
		// frame is what touch handling copies at each down, so it has to be refreshed after every
		// change to the anchor.
		final RectF r = transform.toScreenSpace(AnchorSession.normalize(cropModel.anchor).rect);
		frame.set(r);
		touchView.setScreenFrame(frame);
	}
}
