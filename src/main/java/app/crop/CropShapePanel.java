package app.crop;

import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import anchor.AnchorKind;
import anchor.AnchorSession;

import app.ui.listeners.MultiClickListener;

import chrome.BaseDialog;

import com.synedor.documentreader.wordoffice.R;

/**
 * The crop sheet's body, docked under the crop overlay's canvas: one chip per clip shape
 * ({@link AnchorKind}) and the size of the crop frame. A chip tap reports to {@link #cropOverlay}
 * (MultiClickListener kind 5), which refits the frame to the shape and calls {@link #refresh()}.
 */
public final class CropShapePanel extends BaseDialog {
    /** The crop overlay the chips report to; null drops the taps. */
    public CropActionTarget cropOverlay;
    /** Size of the crop frame, in page units. */
    public final TextView sizeText;
    /** The shape chips, tagged with their {@link AnchorKind}. */
    public final LinearLayout shapeRow;

    public CropShapePanel(Context context, CropActionTarget cropOverlay) {
        super(context, context.getString(R.string.chrome_crop_shape_title), null);
        this.cropOverlay = cropOverlay;
        shapeRow = new LinearLayout(context);
        shapeRow.setOrientation(HORIZONTAL);
        addShape(AnchorKind.RECT, R.string.chrome_crop_shape_rect);
        addShape(AnchorKind.CIRCLE, R.string.chrome_crop_shape_circle);
        content.addView(shapeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sizeText = new TextView(context);
        sizeText.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams sizeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sizeParams.topMargin = Math.round(12 * getResources().getDisplayMetrics().density);
        content.addView(sizeText, sizeParams);
        refresh();
    }

    /** Adds the chip of one shape; zero width with weight 1 splits the row evenly. */
    private void addShape(AnchorKind kind, int label) {
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setGravity(Gravity.CENTER);
        chip.setMinHeight(Math.round(44 * getResources().getDisplayMetrics().density));
        chip.setTag(kind);
        chip.setOnClickListener(new MultiClickListener(5, this, kind));
        shapeRow.addView(chip, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Shows the overlay's current crop: the chip of its shape is activated and the frame's size is
     * written out, e.g. "420 × 300 pt". With no overlay or no crop session, no chip is active and
     * the size is blank.
     */
    public void refresh() {
        AnchorSession session = cropOverlay instanceof CropOverlay ? ((CropOverlay) cropOverlay).cropModel : null;
        AnchorKind kind = session == null || session.anchor == null ? null : session.anchor.kind;
        for (int i = 0; i < shapeRow.getChildCount(); i++) {
            View chip = shapeRow.getChildAt(i);
            chip.setActivated(kind != null && chip.getTag() == kind);
        }
        if (session == null || session.anchor == null || session.anchor.rect == null) {
            sizeText.setText("");
            return;
        }
        RectF rect = session.anchor.rect;
        sizeText.setText(getContext().getString(R.string.chrome_crop_size,
                Math.round(Math.abs(rect.width())), Math.round(Math.abs(rect.height()))));
    }
}
