package observer;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.RecyclerViewEmptySupport;

/**
 * Keeps a list's empty view in step with its adapter: every change to the data re-checks whether
 * the list or the empty view is shown. {@code kind} names the list it watches.
 */
public final class EmptyObserver extends RecyclerView.AdapterDataObserver {

    public final RecyclerViewEmptySupport list;
    public final int kind;

    public EmptyObserver(RecyclerViewEmptySupport list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        list.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        list.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        list.updateEmptyState();
    }
}
