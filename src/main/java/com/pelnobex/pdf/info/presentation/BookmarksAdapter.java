package com.pelnobex.pdf.info.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bookmarks list, one line each (the bookmark's text). {@link #setItems} replaces the
 * rows, e.g. after the list was sorted.
 */
public class BookmarksAdapter extends BaseAdapter {
    private final List<Object> items = new ArrayList<>();

    /** Shows {@code list} in its order instead of the current rows. */
    public void setItems(List<?> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(String.valueOf(items.get(position)));
        return row;
    }
}
