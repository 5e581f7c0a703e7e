/*
 * A RecyclerView that trades visibility with a separate empty view: when the adapter has no items
 * the empty view shows and the list hides, and otherwise the reverse. setAdapter registers an
 * EmptyObserver on each non-null adapter and calls its onChanged once at once.
 */
package com.synedor.documentreader.wordoffice.scan.imagetopdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import observer.EmptyObserver;

public class RecyclerViewEmptySupport extends RecyclerView {
    public final EmptyObserver emptyObserver = new EmptyObserver(this, 1);
    public View emptyView;

    public RecyclerViewEmptySupport(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing while either the adapter or the empty view is missing.
     */
    public final void updateEmptyState() {
        Adapter adapter = getAdapter();
        if (adapter != null && emptyView != null) {
            int itemCount = adapter.getItemCount();

            if (itemCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
            emptyObserver.onChanged();
        }
    }

    /**
     * Only stores the view; nothing is shown or hidden until updateEmptyState runs.
     */
    public void setEmptyView(@NonNull View emptyView) {
        this.emptyView = emptyView;
    }
}
