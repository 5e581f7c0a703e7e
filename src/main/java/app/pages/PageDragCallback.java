/*
 * Drag-to-reorder callback for the page grid. While a long-press drag runs, onMove moves entries
 * in the adapter's pages list one step at a time and records the first source in adapter.dragFrom
 * and the latest target in dragTo. When the drag ends, clearView works out the final position,
 * resets both fields to -1 and, if the page really moved, hands the start, the end and the new
 * page order to the adapter's host through reorderPages. The trailing add tile can never be
 * dragged or dropped on, because every check goes through isValidPosition, which accepts only
 * indexes inside pages.
 */
package app.pages;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import dispatch.DispatchCallback;

import java.util.ArrayList;

public final class PageDragCallback extends ItemTouchHelper.SimpleCallback {
    public final PageThumbnailAdapter adapter;

    public PageDragCallback(PageThumbnailAdapter pageThumbnailAdapter) {
        // 15 combines ItemTouchHelper's UP, DOWN, LEFT and RIGHT drag directions; 0 turns swiping
        // off.
        super(15, 0);
        this.adapter = pageThumbnailAdapter;
    }

    @Override
    public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        PageThumbnailAdapter pageThumbnailAdapter = this.adapter;
        return pageThumbnailAdapter != null && pageThumbnailAdapter.isValidPosition(target.getBindingAdapterPosition());
    }

    /**
     * Runs once the drag settles. Example: pages [a,b,c] dragged from 0 to 2 gives from 0, to 2
     * and source [b,c,a], since the list has already been reordered by onMove.
     */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        PageThumbnailAdapter pageThumbnailAdapter = this.adapter;
        DispatchCallback callback = pageThumbnailAdapter.host;
        int from = pageThumbnailAdapter.dragFrom;
        int to;
        // If the holder no longer has a valid position, fall back to the last target that onMove
        // recorded.
        if (!pageThumbnailAdapter.isValidPosition(bindingAdapterPosition)) {
            to = pageThumbnailAdapter.dragTo;
        } else {
            to = bindingAdapterPosition;
        }
        // Reset before notifying so that the next drag records a fresh start.
        pageThumbnailAdapter.dragFrom = -1;
        pageThumbnailAdapter.dragTo = -1;
        // A press and release without any move leaves from at -1, so no reorder is sent.
        if (callback != null && from >= 0 && pageThumbnailAdapter.isValidPosition(to) && from != to) {
            int[] source = new int[pageThumbnailAdapter.pages.size()];
            for (int i = 0; i < pageThumbnailAdapter.pages.size(); i++) {
                source[i] = (Integer) pageThumbnailAdapter.pages.get(i);
            }
            callback.reorderPages(from, to, source);
        }
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        PageThumbnailAdapter pageThumbnailAdapter = this.adapter;
        // The add tile and unbound holders get no movement flags.
        if (pageThumbnailAdapter == null || viewHolder == null || !pageThumbnailAdapter.isValidPosition(viewHolder.getBindingAdapterPosition())) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
        return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        int bindingAdapterPosition2 = target.getBindingAdapterPosition();
        PageThumbnailAdapter pageThumbnailAdapter = this.adapter;
        ArrayList pages = pageThumbnailAdapter.pages;
        if (!pageThumbnailAdapter.isValidPosition(bindingAdapterPosition) || !pageThumbnailAdapter.isValidPosition(bindingAdapterPosition2)) {
            return false;
        }
        // Only the first onMove of a drag records the start; later steps only move dragTo.
        if (pageThumbnailAdapter.dragFrom < 0) {
            pageThumbnailAdapter.dragFrom = bindingAdapterPosition;
        }
        pageThumbnailAdapter.dragTo = bindingAdapterPosition2;
        // Moves the entry itself, so the stored page value travels with the tile.
        pages.add(bindingAdapterPosition2, (Integer) pages.remove(bindingAdapterPosition));
        pageThumbnailAdapter.notifyItemMoved(bindingAdapterPosition, bindingAdapterPosition2);
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
