package com.sysafen.ezteditor.feature.editor.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

/**
 * Views of the editor_bottom_image layout (the bottom bar shown over a selected image: replace, rotate left/right, flip and delete), as EditorFragment wires their clicks;
 * included in editor_fragment under the id bottom_image.
 */
public final class EditorBottomImageBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final ImageButton btnReplace;
    public final ImageButton btnRotLeft;
    public final ImageButton btnRotRight;
    public final ImageButton btnFlipV;
    public final ImageButton btnDelete;

    private EditorBottomImageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnReplace = EditorFragmentBinding.find(rootView, R.id.btn_replace);
        btnRotLeft = EditorFragmentBinding.find(rootView, R.id.btn_rot_left);
        btnRotRight = EditorFragmentBinding.find(rootView, R.id.btn_rot_right);
        btnFlipV = EditorFragmentBinding.find(rootView, R.id.btn_flip_v);
        btnDelete = EditorFragmentBinding.find(rootView, R.id.btn_delete);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the views of an inflated editor_bottom_image layout whose root is the given view. */
    public static EditorBottomImageBinding bind(View rootView) {
        return new EditorBottomImageBinding((LinearLayout) rootView);
    }
}
