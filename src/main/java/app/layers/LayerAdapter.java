/*
 * Feeds layer rows to a RecyclerView from the layers list and keeps the state of the current drag.
 * LayerDragCallback reads and writes these drag fields while rows move. LayersPanel.setLayers
 * replaces the list and bumps dataVersion, which ends any drag in progress. finishDrag puts a
 * dragged layer back at its origin row and clears the drag state.
 */
package app.layers;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.LayerSpec;

import app.ui.listeners.MultiClickListener;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;

public final class LayerAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list: LayerDragCallback moves entries in it during a drag, and
     * LayersPanel.setLayers clears and refills it.
     */
    public final ArrayList<LayerSpec> layers;

    /**
     * Set on the first onMove of a drag and cleared by finishDrag, clearView or setLayers; while
     * set, setLayers may skip a refresh.
     */
    public LayerSpec draggedLayer;
    public ArrayList<LayerSpec> layersSnapshot;
    public int dragOriginPosition = -1;
    public int dragTargetPosition = -1;
    /**
     * Raised by every setLayers and finishDrag; LayerDragCallback stores it when a drag starts and
     * stops the drag when it no longer matches.
     */
    public long dataVersion;
    public boolean reorderBlocked;

    public LayersPanel panel;

    public LayerAdapter() {
        layers = new ArrayList<LayerSpec>();
    }

    @NonNull
    @Override
    public LayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerViewHolder(new LayerItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        LayerViewHolder holder = (LayerViewHolder) viewHolder;
        LayerSpec layer = layers.get(position);

        TextView titleView = holder.layerView.titleView;
        TextView subtitleView = holder.layerView.subtitleView;
        ImageView icon = holder.layerView.icon;

        titleView.setText(layer == null ? "" : layer.label);
        // A repeatCount of 2 gets the image subtitle, icon and description; any other value, or a
        // null layer, gets the text ones.
        if (layer != null && layer.repeatCount == 2) {
            subtitleView.setText(R.string.chrome_inspector_image);
            icon.setImageResource(R.drawable.chrome_ic_image);
            icon.setContentDescription(holder.layerView.getContext().getString(R.string.chrome_layers_image_type));
        } else {
            subtitleView.setText(R.string.chrome_inspector_text);
            icon.setImageResource(R.drawable.chrome_ic_text);
            icon.setContentDescription(holder.layerView.getContext().getString(R.string.chrome_layers_text_type));
        }

        GradientDrawable rowBg;
        // Locked rows get the darker surface and a 2dp accent stroke; other rows get a 1dp
        // hairline stroke.
        if (layer != null && layer.locked) {
            rowBg = new GradientDrawable();
            rowBg.setCornerRadius((int) ViewAnimUtils.dpToPixels(holder.layerView, 14));
            rowBg.setColor(holder.layerView.getResources().getColor(R.color.chrome_surface_3));
            rowBg.setStroke((int) ViewAnimUtils.dpToPixels(holder.layerView, 2), holder.layerView.getResources().getColor(R.color.chrome_accent));
        } else {
            rowBg = new GradientDrawable();
            rowBg.setCornerRadius((int) ViewAnimUtils.dpToPixels(holder.layerView, 14));
            rowBg.setColor(holder.layerView.getResources().getColor(R.color.chrome_surface_2));
            rowBg.setStroke((int) ViewAnimUtils.dpToPixels(holder.layerView, 1), holder.layerView.getResources().getColor(R.color.chrome_hairline));
        }
        // The ripple has no mask, so it is bounded by the rounded row background.
        RippleDrawable rowRipple = new RippleDrawable(
                ColorStateList.valueOf(holder.layerView.getResources().getColor(R.color.chrome_hairline)),
                rowBg,
                null);
        holder.layerView.setBackground(rowRipple);

        holder.itemView.setOnClickListener(new MultiClickListener(8, this, layer));
        // Only rows whose visible flag is false get a long-click listener, and it only shows the
        // "reorder blocked" toast; other rows clear any listener left from a recycled binding.
        holder.itemView.setOnLongClickListener((layer != null && !layer.visible)
                ? new LayerLongClickListener(this, 0)
                : null);
    }

    /**
     * True only for an in-range position whose layer has visible set; LayerDragCallback allows
     * dragging only such rows.
     */
    public final boolean isLockedAt(int position) {
        return isValidPosition(position)
                && layers.get(position).visible;
    }

    public final boolean isValidPosition(int position) {
        return position >= 0 && position < layers.size();
    }

    /**
     * Undoes the preview reordering: if the dragged layer sits at 3 but started at 1, it is
     * removed from 3, inserted at 1 and reported as moved from 3 to 1.
     */
    public final void finishDrag() {
        if (draggedLayer != null && isValidPosition(dragOriginPosition)) {
            int currentIndex = layers.indexOf(draggedLayer);
            if (isValidPosition(currentIndex) && currentIndex != dragOriginPosition) {
                layers.remove(currentIndex);
                layers.add(dragOriginPosition, draggedLayer);
                notifyItemMoved(currentIndex, dragOriginPosition);
            }
        }

        // Bumping the version makes isDragEligible fail for any gesture still running, so its
        // later callbacks do nothing.
        dataVersion++;

        draggedLayer = null;
        layersSnapshot = null;
        dragOriginPosition = -1;
        dragTargetPosition = -1;
        reorderBlocked = false;
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }
}
