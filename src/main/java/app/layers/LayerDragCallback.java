/*
 * Drives long-press vertical dragging of layer rows and turns a finished drag into a block reorder
 * in the editor. onSelectedChanged starts a gesture and records the adapter's dataVersion. onMove
 * then previews the new order in the adapter's list, and only rows with visible set may be
 * crossed. clearView ends the gesture: if the list wasn't replaced meanwhile, it moves the text
 * block in the page's edit state and queues a LayerReorderTask. Otherwise it restores the original
 * order through finishDrag. isDragEligible is the gate every callback checks.
 */
package app.layers;

import app.editor.model.LayerSpec;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import blocks.TextBlock;

import app.dispatch.PdfController;

import app.editor.EditState;
import app.editor.LayerReorderTask;
import app.editor.TextEditQueue;

import app.jaldetro.engine.EzPdfEditorEngine;

import content.ContentNode;

import editor.input.EditorController;

import shared.TaggedHolder;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;

/**
 * Holds per-gesture state alongside the drag fields kept on the adapter.
 */
public final class LayerDragCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * True from the start of a drag until clearView ends it.
     */
    public boolean pendingDrag;
    /**
     * Set once the list has been replaced mid-drag, so the rest of the gesture is ignored.
     */
    public boolean dragHandled;
    /**
     * Not a time: the adapter's dataVersion captured when the drag began.
     */
    public long dragStartedAt;

    @NonNull
    public final LayerAdapter adapter;

    public LayerDragCallback(@NonNull LayerAdapter adapter) {
        // Directions passed here are unused, because getMovementFlags is overridden.
        super(0, 0);
        this.adapter = adapter;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        // Once a running drag is invalidated, every row stops offering drag directions.
        if (pendingDrag && !isDragEligible()) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        // NO_POSITION (-1) fails isLockedAt, so an unbound holder cannot be dragged.
        int position = viewHolder.getBindingAdapterPosition();
        if (adapter.isLockedAt(position)) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
    }

    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!isDragEligible() || viewHolder == null) {
            return false;
        }

        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();

        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }

        if (!adapter.isLockedAt(from) || !adapter.isValidPosition(to)) {
            return false;
        }

        ArrayList<LayerSpec> currentData = adapter.layers;
        if (!adapter.isValidPosition(to)) {
            return false;
        }

        // On the first move of a gesture, saves a copy of the list for LayersPanel.setLayers to
        // compare against and records the dragged layer and its origin row.
        if (adapter.draggedLayer == null) {
            if (!adapter.isLockedAt(from)) {
                return false;
            }
            adapter.layersSnapshot = new ArrayList<>(currentData);
            adapter.draggedLayer = currentData.get(from);
            adapter.dragOriginPosition = from;
            adapter.dragTargetPosition = from;
        }

        // The dragged layer must still sit at the holder's position; if the list and the holder
        // disagree, the move is refused.
        int draggedIndex = currentData.indexOf(adapter.draggedLayer);
        if (!adapter.isValidPosition(draggedIndex) || draggedIndex != from) {
            return false;
        }

        // Every row between the two positions must be movable.
        boolean withinBounds = draggedIndex >= 0 && to >= 0
                && draggedIndex < currentData.size() && to < currentData.size();
        // Example: dragging from 4 to 1 checks rows 1 to 4 inclusive; one null or non-visible
        // layer among them blocks the move.
        if (withinBounds) {
            int max = Math.max(draggedIndex, to);
            for (int position = Math.min(draggedIndex, to); position <= max; position++) {
                LayerSpec layer = currentData.get(position);
                if (layer == null || !layer.visible) {
                    withinBounds = false;
                    break;
                }
            }
        }
        if (!withinBounds) {
            // The flag makes clearView show the "reorder blocked" toast when the finger lifts.
            adapter.reorderBlocked = true;
            return false;
        }

        // Hovering over the row it started from records the target without changing the list.
        if (draggedIndex == to) {
            adapter.dragTargetPosition = to;
            return true;
        }

        // Example: [A,B,C,D,E] with B moved from 1 to 3 becomes [A,C,D,E] and then [A,C,D,B,E].
        currentData.remove(draggedIndex);
        currentData.add(to, adapter.draggedLayer);
        adapter.dragTargetPosition = to;
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Only the first drag selection of a gesture captures dataVersion; later selections of the
        // same gesture keep the original value.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (!pendingDrag) {
                pendingDrag = true;
                dragHandled = false;
                dragStartedAt = adapter.dataVersion;
            }
            animateLift(viewHolder.itemView, true);
        }
    }

    @Override
    public final void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        animateLift(viewHolder.itemView, false);

        // Without a drag started by onSelectedChanged there is nothing to commit or restore.
        if (!pendingDrag) {
            return;
        }

        boolean eligible = isDragEligible();
        LayerAdapter adapter = this.adapter;
        if (eligible && !dragHandled) {
            // If the holder's position doesn't match where the dragged layer sits, the last target
            // recorded by onMove is used as the drop row.
            int dropPosition = viewHolder.getBindingAdapterPosition();
            LayerSpec draggedLayer = adapter.draggedLayer;
            int from = adapter.dragOriginPosition;
            int draggedIndex = draggedLayer != null ? adapter.layers.indexOf(draggedLayer) : -1;
            if (!adapter.isValidPosition(dropPosition) || dropPosition != draggedIndex) {
                dropPosition = adapter.dragTargetPosition;
            }
            // The drag fields are cleared here without finishDrag, so the previewed order stays in
            // the list and dataVersion is not bumped.
            boolean reorderBlocked = adapter.reorderBlocked;
            adapter.draggedLayer = null;
            adapter.layersSnapshot = null;
            adapter.dragOriginPosition = -1;
            adapter.dragTargetPosition = -1;
            adapter.reorderBlocked = false;
            View panel = adapter.panel;
            if (panel != null) {
                if (reorderBlocked) {
                    Toast.makeText(panel.getContext(), R.string.chrome_layers_reorder_blocked, Toast.LENGTH_SHORT).show();
                }
                // An editor reorder is only attempted when the layer ended on a different row than
                // it started on.
                if (draggedLayer != null && from != -1 && adapter.isValidPosition(dropPosition)
                        && from != dropPosition) {
                    LayersPanelListener listener = adapter.panel.listener;
                    if (listener != null) {
                        // The panel listener must be a PdfController, since the cast fails
                        // otherwise.
                        PdfController controller = (PdfController) listener;
                        EditorController session = controller.actionHandler.activity.currentDirectEditor();
                        if (session != null) {
                            // The layer's zIndex serves as the page index and its groupId as the
                            // block id.
                            int pageIndex = draggedLayer.zIndex;
                            int blockId = draggedLayer.groupId;
                            ContentNode helper = session.session;
                            // stack and editState both refer to the same helper.editState object.
                            EditState stack = (EditState) helper.editState;
                            TaggedHolder viewer = (TaggedHolder) helper.holder;
                            EditState editState = (EditState) helper.editState;
                            // A reorder already marked busy is not started again; the session's
                            // reorder is reset instead.
                            if (!helper.busy) {
                                ArrayList blocks = editState.undoStack;
                                // Commits only when the edit state is active and both the viewer
                                // and the edit state are on the layer's page.
                                if (editState.isActive && pageIndex >= 0 && viewer.getCurrentPageIndex() == pageIndex
                                        && editState.pageIndex == pageIndex) {
                                    int size = blocks.size();
                                    // With fewer than two blocks there is nothing to reorder, and
                                    // a drop row outside the block list is rejected.
                                    if (size >= 2 && dropPosition >= 0 && dropPosition < size) {
                                        TextBlock block = helper.findBlock(pageIndex, blockId);
                                        if (block == null) {
                                            helper.resetReorder();
                                        } else {
                                            EzPdfEditorEngine page = viewer.getDocumentEditor();
                                            if (page == null) {
                                                helper.resetReorder();
                                            } else {
                                                int fromIndex = blocks.indexOf(block);
                                                // Rows list the topmost block first, blocks are stored bottom-up.
                                                int toIndex = size - 1 - dropPosition;
                                                // Example: with 5 blocks, a drop on row 1 gives
                                                // toIndex 3; if the block is already at 3 the
                                                // reorder is just reset.
                                                if (fromIndex == toIndex) {
                                                    helper.resetReorder();
                                                } else {
                                                    // busy is set before changing the order so no second
                                                    // reorder starts; each failure path below clears it
                                                    // again.
                                                    helper.busy = true;
                                                    editState.setActiveBlock(block);
                                                    if (!stack.moveSelectedTo(toIndex)) {
                                                        helper.busy = false;
                                                        helper.resetReorder();
                                                    } else {
                                                        // On a successful enqueue the gesture fields are
                                                        // reset here and the method returns before
                                                        // refreshLayers.
                                                        if (((TextEditQueue) helper.queue).enqueue(
                                                                new LayerReorderTask(helper, page, block, pageIndex,
                                                                        toIndex, fromIndex, blockId), true)) {
                                                            pendingDrag = false;
                                                            dragHandled = false;
                                                            dragStartedAt = 0L;
                                                            return;
                                                        }
                                                        // If the queue refuses the task, the block goes back
                                                        // to fromIndex so the edit state matches the editor
                                                        // again.
                                                        stack.moveSelectedTo(fromIndex);
                                                        helper.busy = false;
                                                        helper.resetReorder();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        helper.resetReorder();
                                    }
                                } else {
                                    helper.resetReorder();
                                }
                            } else {
                                helper.resetReorder();
                            }
                            // Runs on every path that did not enqueue a task, once the session
                            // exists.
                            controller.refreshLayers();
                        }
                    }
                }
            }
        } else {
            // A drag invalidated by a list replacement, or not eligible, has its preview order
            // undone by finishDrag.
            adapter.finishDrag();
        }

        // Resets the gesture so the next onSelectedChanged starts fresh.
        pendingDrag = false;
        dragHandled = false;
        dragStartedAt = 0L;
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // no-op
    }

    @Override
    public final boolean canDropOver(@NonNull RecyclerView recyclerView,
                               @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        // A target is only accepted while the drag is valid and its position is within the list.
        return isDragEligible() && target != null && adapter.isValidPosition(target.getBindingAdapterPosition());
    }

    /**
     * Example: a drag starts at version 3 and setLayers raises it to 4; this returns false and
     * sets dragHandled, so it keeps returning false until clearView resets the gesture.
     */
    public final boolean isDragEligible() {
        if (pendingDrag && !dragHandled) {
            if (dragStartedAt == adapter.dataVersion) {
                return true;
            }
            // The list was replaced during the drag; ignore the rest of it.
            dragHandled = true;
        }
        return false;
    }

    /**
     * A lifted row grows to 1.02 scale and gets 6dp elevation over 120 ms; dropping it returns to
     * scale 1 and elevation 0.
     */
    public static void animateLift(View view, boolean lifted) {
        if (view == null) {
            return;
        }

        float scale = lifted ? 1.02f : 1f;

        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(120L)
                .start();

        view.setElevation(lifted ? ViewAnimUtils.dpToPixels(view, 6f) : 0f);
    }
}
