package com.sysafen.ezteditor.feature.editor.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

/**
 * Views of the editor_bottom_table layout (the bottom bar shown inside a table: the select, insert, style, format and delete menus), as EditorFragment wires their clicks;
 * included in editor_fragment under the id bottom_table.
 */
public final class EditorBottomTableBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final ImageButton btnSelect;
    public final ImageButton btnInsert;
    public final ImageButton btnStyle;
    public final ImageButton btnFormat;
    public final ImageButton btnDelete;

    private EditorBottomTableBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnSelect = EditorFragmentBinding.find(rootView, R.id.btn_select);
        btnInsert = EditorFragmentBinding.find(rootView, R.id.btn_insert);
        btnStyle = EditorFragmentBinding.find(rootView, R.id.btn_style);
        btnFormat = EditorFragmentBinding.find(rootView, R.id.btn_format);
        btnDelete = EditorFragmentBinding.find(rootView, R.id.btn_delete);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the views of an inflated editor_bottom_table layout whose root is the given view. */
    public static EditorBottomTableBinding bind(View rootView) {
        return new EditorBottomTableBinding((LinearLayout) rootView);
    }
}
