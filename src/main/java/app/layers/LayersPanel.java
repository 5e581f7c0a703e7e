/*
 * Shows the layers list in a dialog, with a message in place of the list when there are no layers.
 * It wires a LayerAdapter, spacing decoration and drag helper to one RecyclerView and links the
 * adapter back to the panel for toasts and listener access. setLayers replaces the rows and ends
 * any drag in progress, unless the incoming layers match the drag's snapshot. Detaching finishes
 * any open drag.
 */
package app.layers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.LayerSpec;

import chrome.BaseDialog;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;
import java.util.List;

public final class LayersPanel extends BaseDialog {

    public final LayerAdapter layerAdapter;
    public final RecyclerView recyclerView;
    public final TextView emptyView;
    public LayersPanelListener listener;

    public LayersPanel(@NonNull Context context) {
        super(context, context.getString(R.string.chrome_layers_title), context.getString(R.string.chrome_layers_subtitle));
        layerAdapter = new LayerAdapter();

        // prepareContent runs before content is read and filled below.
        prepareContent();
        LinearLayout content = this.content;
        // The content area takes all height left in the dialog.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f));

        emptyView = new TextView(context);
        emptyView.setText(R.string.chrome_layers_empty);
        emptyView.setTextColor(getResources().getColor(R.color.chrome_text_2));
        emptyView.setTextSize(13f);
        emptyView.setGravity(Gravity.CENTER);
        // The empty message and the list share the same weighted space; setLayers shows exactly
        // one of them.
        content.addView(emptyView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f));

        recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setClipChildren(true);
        // With clipToPadding off, rows scroll through the padding instead of being cut at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(
                (int) ViewAnimUtils.dpToPixels(this, 4),
                (int) ViewAnimUtils.dpToPixels(this, 4),
                (int) ViewAnimUtils.dpToPixels(this, 4),
                (int) ViewAnimUtils.dpToPixels(this, 8));
        // Rows get 10dp between them and 8dp after the last row.
        recyclerView.addItemDecoration(new LayerSpacingDecoration(
                (int) ViewAnimUtils.dpToPixels(this, 10),
                (int) ViewAnimUtils.dpToPixels(this, 8)));
        recyclerView.setAdapter(layerAdapter);

        // The callback shares this adapter, so drags act on the same list and drag fields that
        // setLayers resets.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new LayerDragCallback(layerAdapter));
        touchHelper.attachToRecyclerView(recyclerView);

        content.addView(recyclerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f));
        // The adapter needs the panel for toasts and listener lookups in the drag callback.
        layerAdapter.panel = this;
        // Starts empty, so the empty message shows until layers arrive.
        setLayers(new ArrayList<LayerSpec>());
    }

    @Override
    public final void onDetachedFromWindow() {
        // Puts any dragged row back at its origin and clears drag state before the view goes away.
        layerAdapter.finishDrag();
        super.onDetachedFromWindow();
    }

    public void setListener(@Nullable LayersPanelListener listener) {
        this.listener = listener;
    }

    public void setLayers(@Nullable List<LayerSpec> layers) {
        boolean empty = layers == null || layers.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);

        LayerAdapter adapter = layerAdapter;
        ArrayList<LayerSpec> currentData = adapter.layers;

        // While a drag is in progress, ignore a refresh that carries the same layers as the drag snapshot.
        if (adapter.draggedLayer != null) {
            ArrayList<LayerSpec> snapshot = adapter.layersSnapshot;
            // Layers count as the same when sizes match and each pair has equal zIndex and
            // groupId; a null on either side counts as a change.
            if (snapshot != null && layers != null && snapshot.size() == layers.size()) {
                boolean sameLayers = true;
                for (int i = 0; i < snapshot.size(); i++) {
                    LayerSpec previous = snapshot.get(i);
                    LayerSpec incoming = layers.get(i);
                    if (previous == null || incoming == null
                            || previous.zIndex != incoming.zIndex
                            || previous.groupId != incoming.groupId) {
                        sameLayers = false;
                        break;
                    }
                }
                if (sameLayers) {
                    return;
                }
            }
        }

        // Bumping the version invalidates any running drag, whose later callbacks then do nothing.
        adapter.dataVersion += 1L;
        adapter.draggedLayer = null;
        adapter.layersSnapshot = null;
        adapter.dragOriginPosition = -1;
        adapter.dragTargetPosition = -1;
        adapter.reorderBlocked = false;

        // The entries are copied into the adapter's own list, so the caller's list object is not
        // kept; null leaves it empty.
        currentData.clear();
        if (layers != null) {
            currentData.addAll(layers);
        }

        // The whole list is rebound, since rows may have been added, removed or reordered.
        adapter.notifyDataSetChanged();
    }
}
