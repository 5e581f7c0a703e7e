package imagetopdf;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import nortezo.ImageGridAdapter;

/**
 * Drag to reorder the pages of the image-to-PDF grid: touching a page's handle picks it up
 * (ui.drag.TouchDownListener, not while pages are selected), and dropping it elsewhere moves it
 * there in the adapter's list, which is the order the PDF is made in.
 */
public final class ImageTouchCallback extends ItemTouchHelper.Callback {
    /** The grid's adapter; its item list is reordered in place. Set by the owner. */
    public ImageGridAdapter adapter;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    /** Moves the page one step at a time as it passes over its neighbours. */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
            @NonNull RecyclerView.ViewHolder to) {
        int fromPos = from.getAdapterPosition();
        int toPos = to.getAdapterPosition();
        if (adapter == null || fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
            return false;
        }
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(adapter.items, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(adapter.items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe directions are enabled, so the helper never calls this.
    }

    /** A long press selects a page (ItemLongClickListener); only the handle starts a drag. */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
