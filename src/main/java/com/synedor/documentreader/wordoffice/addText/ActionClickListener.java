package com.synedor.documentreader.wordoffice.addText;

import android.view.View;

import com.briteto.adapter.PreViewPageAdapter;

/**
 * One click listener serving several owners, told apart by kind; {@code item} is the row (or other
 * object) the click belongs to. The owner and item must be the types their case casts to.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object item;
    public final int kind;

    public ActionClickListener(Object owner, Object item, int kind) {
        this.owner = owner;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // A page thumbnail in the page-preview strip: select that page.
            case 9:
                PreViewPageAdapter.dispatchPageClick((PreViewPageAdapter) owner, (PreViewPageAdapter.ViewHolder) item, v);
                break;
            default:
                throw new IllegalStateException("No click handler for kind " + kind);
        }
    }
}
