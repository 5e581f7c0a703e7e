package com.sysafen.ezteditor.feature.editor.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

import codec.DocumentIdCodec;

/**
 * The editor_fragment layout's included bottom bars (edit, selection, image and table), as
 * EditorFragment wires their clicks; the fragment's other views it looks up by id itself.
 */
public final class EditorFragmentBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final EditorBottomEditBinding bottomEdit;
    public final EditorBottomSelBinding bottomSel;
    public final EditorBottomImageBinding bottomImage;
    public final EditorBottomTableBinding bottomTable;

    private EditorFragmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        bottomEdit = EditorBottomEditBinding.bind(find(rootView, R.id.bottom_edit));
        bottomSel = EditorBottomSelBinding.bind(find(rootView, R.id.bottom_sel));
        bottomImage = EditorBottomImageBinding.bind(find(rootView, R.id.bottom_image));
        bottomTable = EditorBottomTableBinding.bind(find(rootView, R.id.bottom_table));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the views of an inflated editor_fragment layout whose root is the given view. */
    public static EditorFragmentBinding bind(View rootView) {
        return new EditorFragmentBinding((LinearLayout) rootView);
    }

    /** The view with the given id, which the layout must hold (otherwise a NullPointerException names it). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        View view = DocumentIdCodec.findChildViewById(id, root);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
