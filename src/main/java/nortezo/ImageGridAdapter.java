/*
 * Backs the grid of picked images, loading each through Glide and tinting selected ones with the
 * accent colour. Selection lives in a SparseBooleanArray keyed by adapter position:
 * toggleSelection flips one position and redraws it, and binding reads the flag back. Each bind
 * also attaches click, long-click and touch listeners that receive this adapter and the holder,
 * giving them the shared items, the selection and the handler and callback set by the owner. The
 * holder's views are looked up once in onCreateViewHolder and reused on every bind.
 */
package nortezo;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

import java.util.ArrayList;

import ui.drag.TouchDownListener;
import imagetopdf.ImageItem;
import imagetopdf.ImageViewHolder;
import imagetopdf.ItemClickListener;
import imagetopdf.ItemLongClickListener;

public final class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position last toggled, or -1 when none; binding that position resets it to -1.
     */
    public int currentSelectedIndex;
    public ImageToPDFActivity activity;
    public ArrayList<ImageItem> items;
    /**
     * Selected positions map to true; unselected ones are deleted rather than stored as false.
     * Keys are positions, so they stay with a position when the items are reordered.
     */
    public SparseBooleanArray selectedItems;
    /** Opens a tapped page (a ViewerActionHandler); null until the owner sets it. */
    public Object handler;
    /** Told about item presses and drags (a PhotoEditorResultCallback); null until set. */
    public Object callback;

    public ImageGridAdapter(ArrayList<ImageItem> items, ImageToPDFActivity activity) {
        this.items = items;
        this.activity = activity;
        this.selectedItems = new SparseBooleanArray();
        this.currentSelectedIndex = -1;
    }

    public void setViewerActionHandler(Object handler) {
        this.handler = handler;
    }

    public void setItemClickListener(Object callback) {
        this.callback = callback;
    }

    /** The list shown; the owner sorts it in place. */
    public ArrayList<ImageItem> getItems() {
        return items;
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    /** Selects the item at position, or unselects it when it was selected, and redraws it. */
    public void toggleSelection(int position) {
        currentSelectedIndex = position;
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only ImageViewHolder instances are bound, and onCreateViewHolder creates no other kind.
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            View parentLayout = holder.lytParent;
            ImageView image = holder.image;
            // An exception thrown while starting the load is dropped, so the listeners and tint
            // below are still set.
            try {
                Glide.with(activity).load(items.get(position).uri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail().into(image);
            } catch (Exception e) {
            }
            // The int argument tells the two ItemClickListener instances apart: 0 for the row
            // itself, 1 for the crop button.
            parentLayout.setOnClickListener(new ItemClickListener(this, holder, 0));
            parentLayout.setOnLongClickListener(new ItemLongClickListener(this, holder));
            holder.itemSelector.setOnTouchListener(new TouchDownListener(1, this, holder));
            holder.imageCrop.setOnClickListener(new ItemClickListener(this, holder, 1));
            // The tint is set or cleared on every bind because a recycled view keeps the previous
            // item's colour filter.
            if (selectedItems.get(position, false)) {
                image.setColorFilter(ContextCompat.getColor(image.getContext(), R.color.colorAccent));
                if (currentSelectedIndex == position) {
                    currentSelectedIndex = -1;
                }
            } else {
                image.setColorFilter(null);
                if (currentSelectedIndex == position) {
                    currentSelectedIndex = -1;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.lytParent = view.findViewById(R.id.lyt_parent);
        holder.itemSelector = (AppCompatImageButton) view.findViewById(R.id.itemSelector);
        holder.imageCrop = (AppCompatImageButton) view.findViewById(R.id.imageCrop);
        return holder;
    }
}
