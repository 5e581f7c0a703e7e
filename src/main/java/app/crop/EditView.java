package app.crop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import anchor.AnchorKind;
import anchor.AnchorSession;
import app.ui.listeners.MultiClickListener;
import chrome.BaseDialog;
import chrome.IconLabelView;

import com.synedor.documentreader.wordoffice.R;

/**
 * The crop sheet ({@link CropOverlay#sizer}), docked under the page while a crop runs: one chip a
 * clip shape (rectangle, circle), the current shape marked, and the clip's size in the header.
 * A chip tap goes through MultiClickListener kind 5, which gives the overlay's clip that shape and
 * calls {@link #update}; the crop frame's drag calls {@link #refresh} when it ends.
 */
public final class EditView extends BaseDialog {
    /** The overlay this sheet edits the clip of (a {@link CropOverlay}). */
    public final NativeAdLoaderListener cropOverlay;
    /** The shape chips, in {@link AnchorKind} order. */
    public final IconLabelView[] shapeChips = new IconLabelView[AnchorKind.values().length];

    public EditView(Context context, NativeAdLoaderListener cropOverlay) {
        super(context, context.getString(R.string.chrome_crop_title), null);
        this.cropOverlay = cropOverlay;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ColorStateList tint = ContextCompat.getColorStateList(context, R.color.chrome_dock_tint);
        for (AnchorKind kind : AnchorKind.values()) {
            boolean circle = kind == AnchorKind.CIRCLE;
            IconLabelView chip = new IconLabelView(context,
                    circle ? R.drawable.chrome_ic_shape_oval : R.drawable.chrome_ic_shape_rect,
                    circle ? R.string.chrome_crop_shape_circle : R.string.chrome_crop_shape_rect, tint);
            chip.setOnClickListener(new MultiClickListener(5, this, kind));
            shapeChips[kind.ordinal()] = chip;
            row.addView(chip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(row);
        update();
    }

    /** The session of the overlay, or null while no crop runs. */
    private AnchorSession session() {
        return cropOverlay == null ? null : ((CropOverlay) cropOverlay).cropModel;
    }

    /** Marks the chip of the clip's current shape, then shows its size. */
    public void update() {
        AnchorSession session = session();
        AnchorKind current = session == null || session.anchor == null ? null : session.anchor.kind;
        for (AnchorKind kind : AnchorKind.values()) {
            shapeChips[kind.ordinal()].setActivated(kind == current);
        }
        refresh();
    }

    /**
     * Shows the clip's size in page units, rounded ("120 × 80"), under the title; nothing while no
     * crop runs.
     */
    public void refresh() {
        AnchorSession session = session();
        if (session == null || session.anchor == null) {
            statusView.setVisibility(GONE);
            return;
        }
        RectF frame = AnchorSession.normalize(session.anchor).rect;
        statusView.setText(getContext().getString(R.string.chrome_crop_size,
                Math.round(frame.width()), Math.round(frame.height())));
        statusView.setVisibility(VISIBLE);
    }
}
