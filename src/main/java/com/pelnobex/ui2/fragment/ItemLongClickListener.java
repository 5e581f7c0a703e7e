package com.pelnobex.ui2.fragment;

import android.view.View;

/**
 * Long-press handler of a file list row. Kind 1 takes the long press without acting on it, so
 * holding a row does not also open the file as a tap would; rows offer their actions through the
 * row's menu button instead. Other kinds leave the press to the row.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public ItemLongClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        return kind == 1;
    }
}
